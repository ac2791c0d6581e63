package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class HomeFragment extends Fragment implements View.OnDragListener {

    /**
     * Static so the static animation methods can reach these views without an instance. They are
     * null until assigned.
     */
    public static RelativeLayout maha_main_lay, app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8,
            app_container_9, app_container_10, line_center_left, app_container_no_more,
            line_center_vertical, util_icon_1, util_icon_2, util_icon_3, util_icon_4, line_bottom, app_container_14, app_container_15, app_container_11, app_container_12, top_line, apps_circle, app_center_hori;
    public static ImageView bottom_arrow_2, bottom_arrow_3, bottom_arrow_1;
    /**
     * Durations in milliseconds. TIME_1 also serves as the delay between the two phases of the
     * bottom icon animations.
     */
    public static int CIRCLE_ANIM_TIME_1 = 300, CIRCLE_ANIM_TIME_2 = 300;
    public static ShapeableImageView jarvis_icon;
    public static ImageView settings_icon_jarvis, jarvis_ring;
    public static ImageView musicIcon;
    private static ImageView settings_2;
    private static RelativeLayout pulse_lay;
    private static PulsatorLayout pulseEffect;
    ShapeableImageView split_1, split_2, split_3, split_4;
    public static RelativeLayout jarvis_text_lay, jarvis_glow_back;
    public static TextView search_text, jarvis_settings_text;
    TextView split_center;
    ImageView point_center, split_settings_icon, split_back_glow;
    public static ImageView sounds_big_view;
    RelativeLayout drag_bottom_lay, drag_layout;
    public static ConstraintLayout ui_box;
    public static DragTopLayout dragTopLayout;
    /**
     * appIconVisible starts true, meaning the app circle is shown.
     */
    public static boolean appIconVisible = true, drag_started, onResumeAnimationAfterClick;
    public static FrameLayout fragmentsContainer;
    public static FrameLayout top_container;
    RelativeLayout top_drag_view;
    public static SwipeCatcher swipeCatcher;
    RelativeLayout jarvis_split_lay;
    public static RelativeLayout bottom_container;
    public static ViewGroup globalFLowLay;
    public static View globalV;
    public static int h, w;
    public static SlidingUpPanelLayout sliding_layout;
    private static InterstitialAd mInterstitialAd;
    private static String J_HOME_WID_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static RelativeLayout app_icons_lay;

    RelativeLayout all_apps_fragment_container;
    ArrayHelper arrayHelper;
    AudioManager audio_mngr;
    private String cameraId;
    private CameraManager cameraManager;
    Context context;
    ImageView dialer_icon, flashLightIcon, news_icon, rotate_circle;
    long startTime, endtime;
    FragmentTransaction fragmentTransaction2, fragmentTransaction4, fragmentTransaction5, fragmentTransactionTop;
    ArrayList<String> homeAppsList;
    ArrayList<RelativeLayout> homeIconsLays;
    float initialX, initialY;
    Handler oneSecondHandler;
    PopupWindow popupWindow;
    Animation rotation, translateAnimation;
    ScaleAnimation scaleAnimation;
    String globalLName = "", globalPName = "";
    int location = 0;
    int TIME_PRESSED = 600;
    private boolean flashOn = false;
    boolean touchedNow = false;
    float orignalPointX = 0.0F, orignalPointY = 0.0F;
    boolean cancelLaunch = false;
    String iconPackStr = "";

    // Moves the view so that it ends up centred inside the main layout.
    private static void animateFolderItem(View view) {
        // Deferred with post() so it runs after the next layout pass. Before layout,
        // getWidth()/getHeight() and the screen locations are still zero.
        maha_main_lay.post(() -> {
            int containerWidth = maha_main_lay.getWidth();
            int containerHeight = maha_main_lay.getHeight();

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int[] containerLocation = new int[2];
            maha_main_lay.getLocationOnScreen(containerLocation);

            // On-screen location already includes any current translation, while translationX/Y
            // set an absolute value. The result is centred only when the view starts with zero
            // translation.
            int startX = location[0] - containerLocation[0];
            int startY = location[1] - containerLocation[1];

            // Example: a 1080 px wide container and a 200 px wide view give newX = 440.
            float newX = (containerWidth - view.getWidth()) / 2f;
            float newY = (containerHeight - view.getHeight()) / 2f;

            view.animate()
                    .translationX(newX - startX)
                    .translationY(newY - startY)
                    .setDuration(400)
                    .start();
        });
    }

    // Toggles between the app circle and the collapsed icon layout.
    public static void appIconGoAwayComeBack(boolean go_to_user_apps) {
        // Quietly does nothing while any of these views is null, e.g. before they have been
        // assigned.
        if (HomeFragment.top_container == null || HomeFragment.apps_circle == null || HomeFragment.app_container_1 == null || app_container_2 == null || app_container_3 == null || app_container_4 == null
                || app_container_5 == null || app_container_6 == null || app_container_7 == null || app_container_8 == null || app_container_9 == null || app_container_10 == null || line_center_left == null || HomeFragment.jarvis_icon == null)
            return;
        // The flag changes only when the final phase ends. A call made while an animation is still
        // running takes the same branch again.
        if (appIconVisible) {

            HomeFragment.top_container.animate().translationY(-h).setDuration(500);
            // Each animate() call on one view returns the same animator. These three lines
            // therefore merge into a single 300 ms animation of scaleY, scaleX and alpha.
            HomeFragment.apps_circle.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
            HomeFragment.apps_circle.animate().scaleX(1.2f).setDuration(CIRCLE_ANIM_TIME_1);
            HomeFragment.apps_circle.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);

            // Multiplying before dividing keeps the int math useful, because w * (34 / 100) would
            // always be 0. With w = 1000, container 1 moves to (-200, 340) and its mirror,
            // container 6, moves to (200, 340).
            app_container_1.animate().translationY(w * 34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().translationY(w * 34 / 100).translationX(w * 20 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_2.animate().translationY(w * 18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().translationY(w * 18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_4.animate().translationY(w * -18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().translationY(w * -18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_5.animate().translationY(w * -34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            // withEndAction is attached only to container 10, so the second phase and the flip of
            // appIconVisible wait for this one animation. If it is cancelled, the end action does
            // not run and the flag keeps its old value.
            app_container_10.animate().translationY(w * -34 / 100).translationX(w * 20 / 100).withEndAction(() -> {

                // translationX values here replace the first phase's values rather than adding to
                // them. With w = 1000, container 1 goes from -200 to 180. Containers 3 and 8 only
                // move in this phase.
                line_center_left.animate().scaleX(0).translationX(w * 10 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_1.animate().translationX(w * 18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_6.animate().translationX(w * -18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_2.animate().translationX(w * 32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_7.animate().translationX(w * -32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_3.animate().translationX(w * 37 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_8.animate().translationX(w * -37 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_4.animate().translationX(w * 32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_9.animate().translationX(w * -32 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_5.animate().translationX(w * 18 / 100).setDuration(CIRCLE_ANIM_TIME_2);
                app_container_10.animate().translationX(w * -18 / 100).setDuration(CIRCLE_ANIM_TIME_2);

                appIconVisible = false;


            }).setDuration(CIRCLE_ANIM_TIME_1);

            bottomIconGoAnim();


        } else {

            // The return takes 1000 ms, twice the 500 ms used to slide out.
            HomeFragment.top_container.animate().translationY(0).setDuration(1000);

            // The reverse runs in the opposite order. First 3, 8 and the centre line return in X.
            // Then, on container 8's end action, the circle and every other container are reset in
            // both axes.
            app_container_3.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
            line_center_left.animate().scaleX(1).translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
            bottomIconComeAnim();

            app_container_8.animate().translationX(0).withEndAction(() -> {

                apps_circle.animate().scaleY(1).scaleX(1).alpha(1).setDuration(CIRCLE_ANIM_TIME_1);

                app_container_1.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_6.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);

                app_container_2.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_7.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);


                app_container_4.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_9.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);


                app_container_5.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_10.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_2);

                appIconVisible = true;


            }).setDuration(CIRCLE_ANIM_TIME_2);

        }

        if (go_to_user_apps) {
            if (HomeFragment.jarvis_icon != null) {
                HomeFragment.jarvis_icon.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        }


    }

    private void applyColorFilter(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            // MULTIPLY scales each pixel's channels by the colour's, so white areas take the
            // colour fully and black stays black. Without a drawable nothing happens.
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns every bottom icon to zero translation and restores the lines and labels. This undoes
     * bottomIconGoAnim.
     */
    public static void bottomIconComeAnim() {

        app_container_11.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_11.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_15.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_12.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_14.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);


        util_icon_1.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_1.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_4.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_2.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_3.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);


        line_bottom.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
        line_bottom.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);
        search_text.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);


        top_line.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);
        top_line.animate().alpha(1).setDuration(CIRCLE_ANIM_TIME_1);
        jarvis_text_lay.animate().scaleX(1).setDuration(CIRCLE_ANIM_TIME_1);


        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread. The null check covers views cleared during the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (app_container_1 != null) {
                    app_container_11.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    app_container_15.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

                    app_container_12.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    app_container_14.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

                    util_icon_1.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_4.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);

                    util_icon_2.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    util_icon_3.animate().translationY(0).setDuration(CIRCLE_ANIM_TIME_1);
                    line_center_vertical.animate().scaleY(1).setDuration(CIRCLE_ANIM_TIME_1);
                }
            }
        }, CIRCLE_ANIM_TIME_1);
    }

    public static void bottomIconGoAnim() {

        // Mirrored pairs move by equal and opposite X offsets: 1/4 and 11/15 by ±40% of w, 2/3 and
        // 12/14 by ±28%.
        util_icon_1.animate().translationX(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_1.animate().translationY(h * -9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationX(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_4.animate().translationY(h * -9 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        util_icon_2.animate().translationX(w * 28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_2.animate().translationY(h * -2 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationX(w * -28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        util_icon_3.animate().translationY(h * -2 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_11.animate().translationX(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_11.animate().translationY(h * 9 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationX(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_15.animate().translationY(h * 9 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        app_container_12.animate().translationX(w * 28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_12.animate().translationY(h * 2 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationX(w * -28 / 100).setDuration(CIRCLE_ANIM_TIME_1);
        app_container_14.animate().translationY(h * 2 / 100).setDuration(CIRCLE_ANIM_TIME_1);

        line_bottom.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
        line_bottom.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);
        search_text.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

        top_line.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);
        top_line.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);
        jarvis_text_lay.animate().scaleX(0).setDuration(CIRCLE_ANIM_TIME_1);

        // The delay equals the first phase's duration, so this second phase starts as the first
        // ends. Its translationY values are scaled by w and replace the first phase's h-based
        // values. With w = 1000, container 11 ends at (400 from the first phase, -400).
        new Handler().postDelayed(new Runnable() {
            public void run() {

                app_container_11.animate().translationY(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_15.animate().translationY(w * -40 / 100).setDuration(CIRCLE_ANIM_TIME_1);

                app_container_12.animate().translationY(w * -55 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_14.animate().translationY(w * -55 / 100).setDuration(CIRCLE_ANIM_TIME_1);

                util_icon_1.animate().translationY(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                util_icon_4.animate().translationY(w * 40 / 100).setDuration(CIRCLE_ANIM_TIME_1);

                util_icon_2.animate().translationY(w * 55 / 100).setDuration(CIRCLE_ANIM_TIME_1);
                util_icon_3.animate().translationY(w * 55 / 100).setDuration(CIRCLE_ANIM_TIME_1);


                line_center_vertical.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
            }
        }, CIRCLE_ANIM_TIME_1);

    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel. At density 2.75, 10 dp gives 27.5, which becomes 28. Needs
        // context to be set.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null)
                return;

            // Broadcasts can arrive while the fragment is detached. The work below needs an
            // attached host, so it is skipped then.
            if (!isAdded()) {
                return;
            }


            // The icons are loaded before the theme is applied, and the top container is rebuilt
            // last, under the same tag each time.
            loadHome();
            applyTheme();
            redoTopContainer(new HomeViewPagerFragment(), "home_top_container");


        }
    };

    private BroadcastReceiver reloadHomeTopContainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null)
                return;

            if (!isAdded()) {
                return;
            }

            redoTopContainer(new HomeViewPagerFragment(), "home_top_container");


        }
    };


    private BroadcastReceiver load_zoom_in_calendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null)
                return;

            if (!isAdded()) {
                return;
            }


            // When the flag is set, the container is emptied and a plain Fragment, which shows no
            // view by default, takes the tag. Otherwise the calendar fragment is put there.
            if (Constants.ZOOM_IN_CALENDAR) {
                HomeFragment.fragmentsContainer.removeAllViews();
                redoZoomInCalendar(new Fragment(), "zoom_in_calendar");
            } else redoZoomInCalendar(new ZoomInCalendarFrag(), "zoom_in_calendar");


        }
    };


}
