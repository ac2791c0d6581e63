package zennotec.launcher.jarvis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.settings.SettingsPage;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * Home screen fragment that sizes its views as percentages of w and h, swaps child fragments into
 * its containers, and runs the split animation of the central icon. The public static view fields
 * are shared by every instance and point at whichever layout assigned them last.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {

    Context context;
    public static RelativeLayout  top_line, line_center_left, line_center_vertical,
            line_bottom, apps_circle, jarvis_text_lay, jarvis_glow_back;
    RelativeLayout  jarvis_split_lay;
    public static RelativeLayout  util_icon_1, util_icon_2, util_icon_3, util_icon_4;
    RelativeLayout  drag_layout;
    /**
     * Base width and height that the sizes in settingsLayoutParams are percentages of. Both must
     * be set, and the views found, before that method runs.
     */
    public static int w;
    public static int h;
    public static FrameLayout fragmentsContainer, top_container;
    FragmentTransaction fragmentTransactionTop,fragmentTransaction4, fragmentTransaction5;
    public static SlidingUpPanelLayout sliding_layout;
    public static ShapeableImageView jarvis_icon;
    public static RelativeLayout  app_center_hori;
    public static TextView search_text;
    RelativeLayout  drag_bottom_lay;
    private static ImageView settings_2;
    public static ImageView jarvis_ring, sounds_big_view, bottom_arrow_1, bottom_arrow_2, bottom_arrow_3;
    ImageView rotate_circle;
    //Jarvis lay
    ShapeableImageView split_1, split_2, split_3, split_4;
    ImageView split_back_glow, split_settings_icon;
    TextView split_center;

    ScaleAnimation scaleAnimation;
    Animation rotation;

    //Redo FragmentsContainer
    void redoFeedWrapper(Fragment fragment, String fragID) {
        // getChildFragmentManager throws while the fragment is detached, so the swap is skipped
        // instead. commitAllowingStateLoss lets it run after the state is saved, at the cost of
        // the change not being restored.
        if (isAdded() && context != null) {
            // Drops any views still sitting in the container so only the replacing fragment's view
            // is left.
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            fragmentTransaction5 = getChildFragmentManager().beginTransaction();
            fragmentTransaction5.replace(R.id.fragments_container, fragment, fragID);
            fragmentTransaction5.commitAllowingStateLoss();
        }
    }

    void redoTopContainer(Fragment fragment, String fragID) {
        if (isAdded() && context != null) {
            top_container.removeAllViews();
            fragmentTransactionTop = getChildFragmentManager().beginTransaction();
            fragmentTransactionTop.replace(R.id.top_container, fragment, fragID);
            fragmentTransactionTop.commitAllowingStateLoss();
        }
    }

    /**
     * Does the same work as redoFeedWrapper on the same container, so a later call from either
     * replaces the other's fragment.
     */
    void redoZoomInCalendar(Fragment fragment, String fragID) {
        if (isAdded() && context != null) {
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            fragmentTransaction4 = getChildFragmentManager().beginTransaction();
            fragmentTransaction4.replace(R.id.fragments_container, fragment, fragID);
            fragmentTransaction4.commitAllowingStateLoss();
        }
    }

    void scaleAnimate(View view, float from, float to, float x, float y) {
    }

    void scaleNormalAnimate(View view, float from, float pivot) {
        // The third argument is the starting Y scale despite its name. Both axes end at 1, scaling
        // about the view's centre.
        scaleAnimation = new ScaleAnimation(from, 1f, pivot, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        // Keeps the end scale after the 300 ms run instead of snapping back.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    void scaleZoomAnimate(View view, float toX, float toY) {
        scaleAnimation = new ScaleAnimation(1f, toX, 1f, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }


    /**
     * Multiplying before dividing keeps integer precision. With w = 1080, w*30/100 = 324 px.
     */
    void settingsLayoutParams() {
        //Central jarvis
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(Constants.appIconSize(context)*w/100, Constants.appIconSize(context)*w/100);
        centerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        app_center_hori.setLayoutParams(centerLayoutParams);

        //Full container layout param
        RelativeLayout.LayoutParams fragContainterParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fragContainterParams.setMargins(0,0,0,0);
        fragmentsContainer.setLayoutParams(fragContainterParams);

        // This and the next block have swapped names. These params go to search_text, a
        // bottom-centred strip lifted by 1% of h.
        RelativeLayout.LayoutParams jarvis_text_params =
                new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        jarvis_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        jarvis_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jarvis_text_params.setMargins(0, 0, 0, h/100);
        search_text.setLayoutParams(jarvis_text_params);

        //Jarvis text param
        RelativeLayout.LayoutParams search_text_params =
                new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        search_text_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        search_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_text_params.setMargins(0, h/100, 0, 0);
        jarvis_text_lay.setLayoutParams(search_text_params);

        //Jarvis icon
        RelativeLayout.LayoutParams jarvis_icon_params =
                new RelativeLayout.LayoutParams(w *30/100, w *30/100);
        jarvis_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_icon.setLayoutParams(jarvis_icon_params);

        RelativeLayout.LayoutParams jarvis_ring_params =
                new RelativeLayout.LayoutParams(w *32/100, w*32/100);
        jarvis_ring_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_ring.setLayoutParams(jarvis_ring_params);

        RelativeLayout.LayoutParams rotate_circle_params =
                new RelativeLayout.LayoutParams(w *40/100, w*40/100);
        rotate_circle_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotate_circle.setLayoutParams(rotate_circle_params);

        RelativeLayout.LayoutParams sounds_big_view_params =
                new RelativeLayout.LayoutParams(w *26/100, w*26/100);
        sounds_big_view_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sounds_big_view.setLayoutParams(sounds_big_view_params);

        //Lines
        RelativeLayout.LayoutParams line_center_left_params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w/200);
        line_center_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        line_center_left_params.setMargins(w*15/100, 0, w*15/100, 0);
        line_center_left.setLayoutParams(line_center_left_params);

        RelativeLayout.LayoutParams line_center_vertical_params =
                new RelativeLayout.LayoutParams(w/200, RelativeLayout.LayoutParams.MATCH_PARENT);
        line_center_vertical_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The two align rules span the line from the top of jarvis_text_lay to the bottom of
        // search_text, which overrides MATCH_PARENT. Both views need ids for getId to anchor on.
        line_center_vertical_params.addRule(RelativeLayout.ALIGN_BOTTOM, search_text.getId());
        line_center_vertical_params.addRule(RelativeLayout.ALIGN_TOP, jarvis_text_lay.getId());
        line_center_vertical.setLayoutParams(line_center_vertical_params);

        RelativeLayout.LayoutParams line_bottom_params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h*18/100);
        line_bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line_bottom.setLayoutParams(line_bottom_params);

        RelativeLayout.LayoutParams top_line_params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h*18/100);
        top_line_params.addRule(RelativeLayout.ALIGN_TOP);
        top_line.setLayoutParams(top_line_params);

        RelativeLayout.LayoutParams apps_circle_params =
                new RelativeLayout.LayoutParams(w*75/100, w*75/100);
        apps_circle_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        apps_circle.setLayoutParams(apps_circle_params);

        RelativeLayout.LayoutParams util_icon_1_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        util_icon_1_params.setMargins(w*2/100,h*8/100,0,0);
        util_icon_1.setLayoutParams(util_icon_1_params);

        RelativeLayout.LayoutParams util_icon_2_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_2_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Icons 2 and 3 sit either side of app_center_hori, pushed 14% of w away from it.
        util_icon_2_params.addRule(RelativeLayout.START_OF, app_center_hori.getId());
        util_icon_2_params.setMargins(0,h/100,w*14/100,h/100);
        util_icon_2.setLayoutParams(util_icon_2_params);

        RelativeLayout.LayoutParams util_icon_3_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_3_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        util_icon_3_params.addRule(RelativeLayout.END_OF, app_center_hori.getId());
        util_icon_3_params.setMargins(w*14/100,h/100,0,h/100);
        util_icon_3.setLayoutParams(util_icon_3_params);

        RelativeLayout.LayoutParams util_icon_4_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_4_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        util_icon_4_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        util_icon_4_params.setMargins(w/100,h*8/100,w*2/100, 0);
        util_icon_4.setLayoutParams(util_icon_4_params);


        //Bottom drag layout
        sliding_layout.setPanelHeight(h * 7/100);
        sliding_layout.setDragView(drag_layout);

        RelativeLayout.LayoutParams drag_bottom_lay_params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * 7/100);
        drag_bottom_lay_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        drag_bottom_lay.setLayoutParams(drag_bottom_lay_params);

        LinearLayout.LayoutParams arrow_params_1 = new LinearLayout.LayoutParams(w*5/100, w*5/100);
        bottom_arrow_1.setLayoutParams(arrow_params_1);
        LinearLayout.LayoutParams arrow_params_2 = new LinearLayout.LayoutParams(w*5/100, w*5/100);
        bottom_arrow_2.setLayoutParams(arrow_params_2);
        LinearLayout.LayoutParams arrow_params_3 = new LinearLayout.LayoutParams(w*5/100, w*5/100);
        bottom_arrow_3.setLayoutParams(arrow_params_3);


        RelativeLayout.LayoutParams jarvis_glow_params =
                new RelativeLayout.LayoutParams(w*75/100, w*75/100);
        jarvis_glow_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_glow_back.setLayoutParams(jarvis_glow_params);
        jarvis_glow_back.getBackground().setColorFilter(Constants.manipulateColor(Constants.getColor2(context), 1f), PorterDuff.Mode.MULTIPLY);

        RelativeLayout.LayoutParams jarvis_split_lay_params =
                new RelativeLayout.LayoutParams(w*45/100, w*45/100);
        jarvis_split_lay_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_split_lay.setLayoutParams(jarvis_split_lay_params);

        //Split jarvis icons
        RelativeLayout.LayoutParams split1Params =
                new RelativeLayout.LayoutParams(w*15/100, w*15/100);
        split1Params.addRule(RelativeLayout.START_OF, split_center.getId());
        split1Params.addRule(RelativeLayout.ABOVE, split_center.getId());
        split_1.setLayoutParams(split1Params);

        RelativeLayout.LayoutParams split2Params =
                new RelativeLayout.LayoutParams(w*15/100, w*15/100);
        split2Params.addRule(RelativeLayout.END_OF, split_center.getId());
        split2Params.addRule(RelativeLayout.ABOVE, split_center.getId());
        split_2.setLayoutParams(split2Params);

        RelativeLayout.LayoutParams split3Params =
                new RelativeLayout.LayoutParams(w*15/100, w*15/100);
        split3Params.addRule(RelativeLayout.START_OF, split_center.getId());
        split3Params.addRule(RelativeLayout.BELOW, split_center.getId());
        split_3.setLayoutParams(split3Params);

        RelativeLayout.LayoutParams split4Params =
                new RelativeLayout.LayoutParams(w*15/100, w*15/100);
        split4Params.addRule(RelativeLayout.END_OF, split_center.getId());
        split4Params.addRule(RelativeLayout.BELOW, split_center.getId());
        split_4.setLayoutParams(split4Params);

        //Glow middle icon
        RelativeLayout.LayoutParams split_back_glow_params =
                new RelativeLayout.LayoutParams(w*40/100, w*40/100);
        split_back_glow_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        split_back_glow.setLayoutParams(split_back_glow_params);

        //Settings icon
        RelativeLayout.LayoutParams split_settings_icon_params =
                new RelativeLayout.LayoutParams(w*25/100, w*25/100);
        split_settings_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        split_settings_icon.setLayoutParams(split_settings_icon_params);
        split_settings_icon.setPadding(w*5/100, w*5/100, w*5/100, w*5/100);

        //Open and close
        RelativeLayout.LayoutParams settings_2_params =
                new RelativeLayout.LayoutParams(w*8/100, w*8/100);
        settings_2_params.setMargins(0, h*6/100, 0, 0);
        settings_2_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settings_2.setLayoutParams(settings_2_params);
        settings_2.setPadding(w/100, w/100, w/100, w/100);
        settings_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both calls go to the view's single ViewPropertyAnimator and start together. The
                // end action therefore runs once both reach 0.8.
                settings_2.animate().scaleX(0.8f).setDuration(200);
                settings_2.animate().scaleY(0.8f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        settings_2.animate().scaleX(1).setDuration(200);
                        settings_2.animate().scaleY(1).setDuration(200);
                        // Starting the activity in the end action lets the press feedback play
                        // before the screen changes.
                        startActivity(new Intent(context, SettingsPage.class));
                    }
                }).setDuration(200);
            }
        });
    }


    /**
     * drop_target_position only selects the rotation direction, turning 0 to 4, 10 and 11 one way
     * and everything else the other. The drawable is read on the UI thread and only bitmaps cross
     * to the worker thread.
     */
    void splitJarvisIcon(Context context, int drop_target_position) {
        Drawable drawable = jarvis_icon.getDrawable();
        // Only bitmap drawables can be cut into quarters, and other types leave the icon whole.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        new Thread(() -> {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.getWidth() <= 0) {
                return;
            }

            // Integer halves drop an odd last row or column. A 101 px wide bitmap gives two 50 px
            // quarters and leaves 1 px out.
            int halfW = bitmap.getWidth() / 2;
            int halfH = bitmap.getHeight() / 2;

            Bitmap b1 = Bitmap.createBitmap(bitmap, 0, 0, halfW, halfH);
            Bitmap b2 = Bitmap.createBitmap(bitmap, halfW, 0, halfW, halfH);
            Bitmap b3 = Bitmap.createBitmap(bitmap, 0, halfH, halfW, halfH);
            Bitmap b4 = Bitmap.createBitmap(bitmap, halfW, halfH, halfW, halfH);

            // Views may only be changed on the main thread, so the quarters are applied there.
            new Handler(Looper.getMainLooper()).post(() -> {
                split_1.setImageBitmap(b1);
                split_2.setImageBitmap(b2);
                split_3.setImageBitmap(b3);
                split_4.setImageBitmap(b4);

                applyColorFilter(split_1, Constants.getColorJarvis(context));
                applyColorFilter(split_2, Constants.getColorJarvis(context));
                applyColorFilter(split_3, Constants.getColorJarvis(context));
                applyColorFilter(split_4, Constants.getColorJarvis(context));
                applyColorFilter(split_back_glow, Constants.getColor2(context));

                float rotate;
                switch (drop_target_position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                        rotate = -90f;
                        break;
                    default:
                        rotate = 90f;
                }

                spltAnimateJarvisIcon(context, rotate);
            });
        }).start();
    }

    /**
     * Hides the whole icon and shows the four quarters in its place, pushes them apart diagonally,
     * then turns the group and fades in the settings icon. The surrounding lines and circles fade
     * or collapse at the same time.
     */
    void spltAnimateJarvisIcon(Context context, float rotate) {
        jarvis_icon.setVisibility(View.GONE);
        jarvis_split_lay.setVisibility(View.VISIBLE);
        split_settings_icon.setAlpha(0);

        rotate_circle.setAlpha(0);

        split_settings_icon.getDrawable()
                .setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);

        split_back_glow.setAlpha(0);
        // Each quarter moves 7% of w on both axes. With w = 1080 that is w*-7/100 = -75 px, since
        // the division truncates toward zero.
        split_1.animate()
                .translationX(w * -7 /100)
                .setDuration(300);
        split_1.animate()
                .translationY(w * -7 /100)
                .setDuration(300);
        split_2.animate()
                .translationX(w * 7 /100)
                .setDuration(300);
        split_2.animate()
                .translationY(w * -7 /100)
                .setDuration(300);
        split_3.animate()
                .translationX(w * -7 /100)
                .setDuration(300);
        split_3.animate()
                .translationY(w * 7 /100)
                .setDuration(300);
        split_4.animate()
                .translationX(w * 7 /100)
                .setDuration(300);
        // Only split_4 carries the end action. The four moves share one 300 ms duration, so the
        // rotation starts after all of them end.
        split_4.animate()
                .translationY(w * 7 /100).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        jarvis_split_lay.animate()
                                .rotation(rotate)
                                .setDuration(300);
                        split_settings_icon.animate()
                                .alpha(1f)
                                .setDuration(400);
                        jarvisText(context, R.string.drag_drop);
                    }
                }).setDuration(300);

        split_back_glow.animate()
                .alpha(0.8f)
                .setDuration(1500);

        line_center_vertical.animate()
                .scaleY(0f)
                .setDuration(300);
        line_center_left.animate()
                .scaleX(0f)
                .setDuration(300);
        line_bottom.animate()
                .alpha(0f)
                .setDuration(300);
        top_line.animate()
                .alpha(0f)
                .setDuration(300);
        apps_circle.animate()
                .alpha(0f)
                .setDuration(300);
        rotate_circle.animate()
                .alpha(0.3f)
                .setDuration(2000);
        rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // The 10 s linear spin does not hold its last frame when it ends.
        rotation.setFillAfter(false);
        rotation.setDuration(10000);
        rotation.setInterpolator(new LinearInterpolator());
        rotate_circle.startAnimation(rotation);
        rotate_circle.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Gesture handling for the home surface. Long press goes through a weak reference and checks
     * the fragment is still attached.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        private final WeakReference<HomeFragment> fragmentRef;

        public GestureSwipeListenerApps(HomeFragment context) {
            this.fragmentRef = new WeakReference<>(context);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyPopUpWindow.hidePopUpView();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event. When the detector's result is returned from a
            // touch handler, the rest of the stream keeps arriving, so taps, double taps and long
            // presses can still be detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not consumed and pass on to other handlers.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            HomeFragment context = fragmentRef.get();
            // requireContext and startActivity throw when the fragment is detached, so the long
            // press is logged and dropped in that case.
            if (context != null && context.isAdded()) {
                context.startActivity(new Intent(context.requireContext(), SettingsPage.class));
            } else {
                Log.w("GestureSwipe", "Fragment not attached. Skipping startActivity.");
            }

        }
    }


    /**
     * Drag shadow drawn larger than the dragged view, with the touch point at its centre.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // mScaleFactor is filled by onProvideShadowMetrics, which the framework calls before
            // drawing. A 100 px wide view with a 150 px shadow draws at 1.5x.
            canvas.scale((float) mScaleFactor.x / getView().getWidth(), (float) mScaleFactor.y / getView().getHeight());
            // Draw the view into the canvas to create our drag shadow.
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // Both sides grow by half the view's width. A 100x80 view gives a 150x130 shadow.
            int width = getView().getWidth() + (getView().getWidth() / 2);
            int height = getView().getHeight() + (getView().getWidth() / 2);
            outShadowSize.set(width, height);
            // Holds the same Point the framework passed in, not a copy.
            mScaleFactor = outShadowSize;
            outShadowTouchPoint.set(width / 2, height / 2);
        }
    }


}
