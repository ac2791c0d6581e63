/*
 * Builds and runs a launcher home screen: fourteen app slots in two arcs and a bottom row around a
 * central icon, four utility buttons, a top search panel and a bottom all-apps panel. loadHome
 * draws the slots from a saved list whose entries split on "//" into a tag and its fields. Drops
 * handled in onDrag rewrite that list, save it and call loadHome again. Many views sit in static
 * fields so other screens and the static animation helpers can move them. onAttach must set the
 * context and sizes before onCreate registers broadcasts and onCreateView binds, sizes and themes
 * the views.
 */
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.Switch;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import zennotec.launcher.jarvis.jarviswidgets.JarvisHomeWidget;
import zennotec.launcher.jarvis.recievers.MyAccService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.concurrent.ThreadLocalRandom;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.SettingsPage;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.os.UserHandle;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import com.google.android.material.shape.CornerFamily;
import com.makeramen.roundedimageview.RoundedImageView;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import androidx.annotation.Nullable;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.LaunchApp;
import com.nex3z.flowlayout.FlowLayout;
import java.util.ListIterator;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.GestureDetector;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;
import java.util.Collections;
import android.graphics.drawable.BitmapDrawable;
import java.lang.ref.WeakReference;

/**
 * Implements View.OnDragListener so the home slots, the bottom container and the split settings
 * icon all send their drag events to the single onDrag method further down.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {

    /**
     * These layouts are static, so they point at the views of whichever instance last ran
     * findViewByIds or appIconsLayReload. The app_container_* fields are replaced by fresh
     * RelativeLayouts on every appIconsLayReload, so a reference held elsewhere goes stale after
     * each loadHome; read the field again rather than keeping a copy.
     */
    public static RelativeLayout maha_main_lay, app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8,
            app_container_9, app_container_10, line_center_left, app_container_no_more,
            line_center_vertical, util_icon_1, util_icon_2, util_icon_3, util_icon_4, line_bottom, app_container_14, app_container_15, app_container_11, app_container_12, top_line, apps_circle, app_center_hori;
    public static ImageView bottom_arrow_2, bottom_arrow_3, bottom_arrow_1;
    /**
     * Millisecond durations for the two chained phases of the slot collapse and restore
     * animations. The second phase starts from an end action of the first, so a full collapse
     * takes roughly their sum, 600 ms with these values.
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
     * appIconVisible tells appIconGoAwayComeBack which way to animate and is flipped only inside
     * the end action of its chained animation, so a second call before that end action runs takes
     * the same branch again. drag_started is set when any drag begins and cleared by the
     * long-press runnable. onResumeAnimationAfterClick is raised before launching an app or
     * settings and consumed once in onResume to play a return animation.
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
    /**
     * Screen size in pixels, set in onAttach with portrait values even in landscape. Almost every
     * size and offset in this class is a percentage of one of them computed with integer
     * arithmetic; for example w * 13 / 100 on a 1080 px wide screen gives 140 px, so the layout
     * scales with the display rather than using fixed dp values.
     */
    public static int h, w;
    public static SlidingUpPanelLayout sliding_layout;
    /**
     * Holds the last loaded interstitial between its load callback and its show; it is set in
     * onAdLoaded and cleared when loading fails, showing fails or the ad is dismissed.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Ad unit id handed to InterstitialAd.load each time incrementAdCounter passes its threshold.
     */
    private static String J_HOME_WID_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static RelativeLayout app_icons_lay;

    RelativeLayout all_apps_fragment_container;
    ArrayHelper arrayHelper;
    AudioManager audio_mngr;
    private String cameraId;
    private CameraManager cameraManager;
    Context context;
    ImageView dialer_icon, flashLightIcon, news_icon, rotate_circle;
    /**
     * Wall-clock times of ACTION_DOWN and ACTION_UP on an app slot; their difference is compared
     * with TIME_PRESSED to tell a tap from a long press.
     */
    long startTime, endtime;
    FragmentTransaction allAppsTransaction, zoomInCalendarTransaction, feedWrapperTransaction, fragmentTransactionTop;
    /**
     * In-memory copy of the list stored under home_array_new. loadHome draws index i into
     * homeIconsLays.get(i), and onDrag swaps entries of this list by position before saving it and
     * reloading.
     */
    ArrayList<String> homeAppsList;
    ArrayList<RelativeLayout> homeIconsLays;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on an app slot; ACTION_MOVE measures against
     * them with a 25 px threshold, and the long-press popup is positioned from them.
     */
    float initialX, initialY;
    /**
     * Created in onCreate on the main thread; it runs the 500 ms long-press runnable that each app
     * slot's touch listener posts and removes.
     */
    Handler longPressHandler;
    PopupWindow popupWindow;
    Animation rotation, translateAnimation;
    ScaleAnimation scaleAnimation;
    /**
     * Package and class name of the item being dragged, or a tag such as TAG_EMPTY or TAG_FOLDER
     * for non-app slots; onDrag hands them with dragPosition to the drag-drop dialog when the item
     * lands on the split settings icon.
     */
    String globalLName = "", globalPName = "";
    /**
     * List position of the slot whose drag or long press started most recently.
     */
    int dragPosition = 0;
    /**
     * Press length in milliseconds below which a release on an app slot counts as a tap and
     * launches the app.
     */
    int TIME_PRESSED = 600;
    private boolean flashOn = false;
    boolean touchedNow = false;
    /**
     * First drag location reported after a drop or a drag end; 0 means not yet recorded, and
     * ACTION_DRAG_LOCATION fills it in before measuring the dead zone.
     */
    float orignalPointX = 0.0F, orignalPointY = 0.0F;
    /**
     * Set when the finger leaves the 25 px box around the touch-down point, so the following
     * ACTION_UP launches nothing.
     */
    boolean cancelLaunch = false;
    /**
     * Icon pack id read at the start of loadHome and passed to every icon load, so a changed icon
     * pack shows on the next reload.
     */
    String iconPackStr = "";

    // Moves the view so that it ends up centred inside the main layout.
    private static void animateFolderItem(View view) {
        // Posting to the main layout defers the work until after the next layout pass, so getWidth
        // and getLocationOnScreen return measured values rather than zero for views that were just
        // added.
        maha_main_lay.post(() -> {
            int containerWidth = maha_main_lay.getWidth();
            int containerHeight = maha_main_lay.getHeight();

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int[] containerLocation = new int[2];
            maha_main_lay.getLocationOnScreen(containerLocation);

            // Both positions are on-screen coordinates, so subtracting the container's origin
            // gives the view's offset inside maha_main_lay. For a 1080 px wide container and a 140
            // px view starting at x = 100, newX is 470 and the view is translated by 370 px.
            int startX = location[0] - containerLocation[0];
            int startY = location[1] - containerLocation[1];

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
        // Returns early if the views are not bound yet, such as when onResume or another screen
        // calls this before onCreateView has run.
        if (HomeFragment.top_container == null || HomeFragment.apps_circle == null || HomeFragment.app_container_1 == null || app_container_2 == null || app_container_3 == null || app_container_4 == null
                || app_container_5 == null || app_container_6 == null || app_container_7 == null || app_container_8 == null || app_container_9 == null || app_container_10 == null || line_center_left == null || HomeFragment.jarvis_icon == null)
            return;
        // Collapse path. Phase one hides the top container and the circle and moves the ten circle
        // slots vertically toward the centre row, the outer pairs by 34 percent of w and the inner
        // pairs by 18 percent, with a small outward shift. Phase two starts in the end action of
        // app_container_10, shrinks the left line and slides all ten slots inward.
        if (appIconVisible) {

            // Translating by the full screen height moves the top container completely past the
            // top edge; the restore branch brings it back to 0 over 1000 ms.
            HomeFragment.top_container.animate().translationY(-h).setDuration(500);
            // Each animate() call returns the same ViewPropertyAnimator for the view, so these
            // three calls add scaleY, scaleX and alpha to one running animation rather than
            // cancelling one another.
            HomeFragment.apps_circle.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
            HomeFragment.apps_circle.animate().scaleX(1.2f).setDuration(CIRCLE_ANIM_TIME_1);
            HomeFragment.apps_circle.animate().alpha(0).setDuration(CIRCLE_ANIM_TIME_1);

            // Values are integer percentages of w; on a 1080 px screen slot 1 moves 367 px down
            // and 216 px left, and slot 6 mirrors it to the right.
            app_container_1.animate().translationY(w * 34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().translationY(w * 34 / 100).translationX(w * 20 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_2.animate().translationY(w * 18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().translationY(w * 18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_4.animate().translationY(w * -18 / 100).translationX(w * -7 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().translationY(w * -18 / 100).translationX(w * 7 / 100).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_5.animate().translationY(w * -34 / 100).translationX(w * -20 / 100).setDuration(CIRCLE_ANIM_TIME_1);
            // Phase two is chained to this slot's end action because app_container_10 is the last
            // slot started in phase one, and all ten share the same duration, so they finish
            // together.
            app_container_10.animate().translationY(w * -34 / 100).translationX(w * 20 / 100).withEndAction(() -> {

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

                // The flag flips only after phase one completes; until then appIconGoAwayComeBack
                // still treats the icons as visible.
                appIconVisible = false;


            }).setDuration(CIRCLE_ANIM_TIME_1);

            // The bottom row and utility icons move in parallel with phase one rather than waiting
            // for it.
            bottomIconGoAnim();


        } else {

            // Restore path, running the collapse in reverse: first the centre pair, the left line
            // and the bottom row move back horizontally, then the end action of app_container_8
            // restores the circle and returns the other slots to zero translation on both axes.
            HomeFragment.top_container.animate().translationY(0).setDuration(1000);

            app_container_3.animate().translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
            line_center_left.animate().scaleX(1).translationX(0).setDuration(CIRCLE_ANIM_TIME_2);
            bottomIconComeAnim();

            app_container_8.animate().translationX(0).withEndAction(() -> {

                // The circle returns to its layout scale and full opacity while the slots move
                // back into it.
                apps_circle.animate().scaleY(1).scaleX(1).alpha(1).setDuration(CIRCLE_ANIM_TIME_1);

                app_container_1.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_6.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);

                app_container_2.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_7.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);


                app_container_4.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_9.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);


                app_container_5.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_1);
                app_container_10.animate().translationY(0).translationX(0).setDuration(CIRCLE_ANIM_TIME_2);

                // Marks the icons visible only after the restore end action has run, mirroring the
                // collapse branch.
                appIconVisible = true;


            }).setDuration(CIRCLE_ANIM_TIME_2);

        }

        // When the flag is set the central icon's scale is reset to 1 whichever branch ran.
        if (go_to_user_apps) {
            if (HomeFragment.jarvis_icon != null) {
                HomeFragment.jarvis_icon.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        }


    }

    /**
     * MULTIPLY tints by multiplying the drawable's colour channels with the given colour, so white
     * parts take the colour and black parts stay black. A view without a drawable is skipped.
     */
    private void applyColorFilter(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Undoes bottomIconGoAnim: the four bottom slots and four utility icons return to zero
     * translation, and the bottom line, top line, search strip and title box scale and fade back
     * in. A second pass after CIRCLE_ANIM_TIME_1 repeats the vertical reset and restores the
     * vertical centre line.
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


        // new Handler() binds to the calling thread's Looper, so this has to be called on a thread
        // that has one, in practice the main thread since it touches views. The delay matches the
        // first phase, and the pass is skipped if app_container_1 is no longer bound.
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

    /**
     * Moves the four bottom slots and four utility icons out in two steps. First, over the same
     * duration as the circle's phase one, they move sideways toward the centre by 28 or 40 percent
     * of w, utility icons up and bottom slots down by 2 or 9 percent of h. After
     * CIRCLE_ANIM_TIME_1 their vertical offsets are replaced with larger w-based values.
     */
    public static void bottomIconGoAnim() {

        // On a 1080 x 2340 screen util_icon_1 first moves 432 px right and 210 px up; the delayed
        // step then sets its vertical offset to 432 px down.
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

        // The delayed values replace the h-based vertical offsets set above, so those apply only
        // during the first CIRCLE_ANIM_TIME_1 milliseconds. Bottom slots end above their layout
        // position and utility icons below theirs.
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


                // The vertical centre line shrinks to nothing at the end; bottomIconComeAnim
                // restores it.
                line_center_vertical.animate().scaleY(0).setDuration(CIRCLE_ANIM_TIME_1);
            }
        }, CIRCLE_ANIM_TIME_1);

    }

    /**
     * Rounds dp times the display density; at density 2.75, 16 dp gives 44 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Runs on the "load_home_icons" local broadcast registered in onCreate. It rebuilds every
     * slot, reapplies the theme and replaces the top container fragment, so it is the path other
     * screens use after changing the home layout, icons or colours. The isAdded check keeps it
     * from touching child fragments or resources once the fragment is detached.
     */
    private BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null)
                return;

            if (!isAdded()) {
                return;
            }


            loadHome();
            applyTheme();
            redoTopContainer(new HomeViewPagerFragment(), "home_top_container");


        }
    };

    /**
     * Runs on the "relog_home_top" local broadcast and only replaces the top container fragment,
     * leaving the slots as they are.
     */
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


    /**
     * Runs on the "load_zoom_in_calendar" local broadcast. When Constants.ZOOM_IN_CALENDAR is set,
     * the fragments container is emptied and a blank Fragment takes the calendar's place;
     * otherwise a new ZoomInCalendarFrag is shown. Both go through redoZoomInCalendar under the
     * same tag, so each call replaces the last.
     */
    private BroadcastReceiver load_zoom_in_calendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null)
                return;

            if (!isAdded()) {
                return;
            }


            if (Constants.ZOOM_IN_CALENDAR) {
                HomeFragment.fragmentsContainer.removeAllViews();
                redoZoomInCalendar(new Fragment(), "zoom_in_calendar");
            } else redoZoomInCalendar(new ZoomInCalendarFrag(), "zoom_in_calendar");


        }
    };

    /**
     * Called with true when the media screen is opened. Entering shrinks every slot to zero while
     * moving it toward the centre, hides the bottom row, utility icons, arrows and settings
     * button, enlarges the circle and shows "M.U.S.I.C" in the title. Leaving restores each slot
     * to Constants.homeIconsSize rather than 1, resets translations and reloads the saved title
     * text.
     */
    public static void enterExitMusicActivity(Context context , boolean isEntering){




        if (isEntering){


            app_container_1.animate().scaleX(0f).scaleY(0f).translationY((h*20/100)).translationX((w*15/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().scaleX(0f).scaleY(0f).translationY((h*20/100)).translationX((w*-15/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_2.animate().scaleX(0f).scaleY(0f).translationY((h*15/100)).translationX((w*20/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().scaleX(0f).scaleY(0f).translationY((h*15/100)).translationX((w*-20/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_3.animate().scaleX(0f).scaleY(0f).translationY(0f).translationX((w*25/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_8.animate().scaleX(0f).scaleY(0f).translationY(0f).translationX((w*-25/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_4.animate().scaleX(0f).scaleY(0f).translationY((h*-15/100)).translationX((w*20/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().scaleX(0f).scaleY(0f).translationY((h*-15/100)).translationX((w*-20/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_5.animate().scaleX(0f).scaleY(0f).translationY((h*-20/100)).translationX((w*15/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_10.animate().scaleX(0f).scaleY(0f).translationY((h*-20/100)).translationX((w*-15/100)).setDuration(CIRCLE_ANIM_TIME_2);


            // These calls set no duration, so they use the ViewPropertyAnimator default of 300 ms.
            app_container_11.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));
            app_container_12.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));
            app_container_14.animate().scaleX(0.7f).scaleY(0f).translationY((h*5/100));
            app_container_15.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));

            // The search strip and title box are scaled only partly, to 0.7 and 0.9, so they stay
            // readable in the music view.
            search_text.animate().scaleX(0.7f).scaleY(0.7f).translationY((h*5/100));

            line_bottom.animate().alpha(0f).translationY((h*5/100));

            util_icon_1.animate().scaleX(0).scaleY(0f).translationY((h*-5/100));
            util_icon_2.animate().scaleX(0).scaleY(0f).translationY((h*-5/100));
            util_icon_3.animate().scaleX(0).scaleY(0f).translationY((h*-5/100));
            util_icon_4.animate().scaleX(0).scaleY(0f).translationY((h*-5/100));

            jarvis_text_lay.animate().scaleX(0.9f).scaleY(0.9f).translationY((h*2/100));
            jarvis_settings_text.setText("M.U.S.I.C");

            top_line.animate().alpha(0f).scaleY(0.5f).scaleX(0.5f).translationY(0);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(w/300, Constants.getColor1(context));
            drawable.setCornerRadius(w/100);

            bottom_arrow_1.animate().alpha(0f);
            bottom_arrow_2.animate().alpha(0f);
            bottom_arrow_3.animate().alpha(0f);

            settings_2.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                }
            }).alpha(0f);

            // The circle grows to 1.4 by 1.5 and fades to half opacity, more slowly than the
            // slots, leaving it as a ring around the emptied centre.
            apps_circle.animate().alpha(0.5f).scaleX(1.4f).scaleY(1.5f).setDuration(750);


        }else{

            // Scale returns to the user's home icon size, the same value loadHome applies, so
            // leaving the music view keeps a custom icon scale.
            app_container_1.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_2.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_3.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_4.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_5.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_6.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_7.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_8.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_9.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_10.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationX(0).translationY(0).setDuration(300);
            app_container_11.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_12.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_14.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);
            app_container_15.animate().scaleX(Constants.homeIconsSize(context)).scaleY(Constants.homeIconsSize(context)).translationY(0).setDuration(300);

            search_text.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(300);

            line_bottom.animate().alpha(1f).translationY(0).setDuration(300);
            util_icon_1.animate().scaleX(1).scaleY(1f).translationY(0).setDuration(300);
            util_icon_2.animate().scaleX(1).scaleY(1f).translationY(0).setDuration(300);
            util_icon_3.animate().scaleX(1).scaleY(1f).translationY(0).setDuration(300);
            util_icon_4.animate().scaleX(1).scaleY(1f).translationY(0).setDuration(300);

            jarvis_text_lay.animate().scaleX(1).scaleY(1f).translationY(0).setDuration(300);
            // Restores the saved title, replacing the "M.U.S.I.C" text set on entry.
            setJarvisTextString(context);


            top_line.animate().scaleY(1).scaleX(1).alpha(1f).translationY(0).setDuration(300);

            settings_2.animate().alpha(1f).setDuration(300);
            apps_circle.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(300);

            bottom_arrow_1.animate().alpha(1f);
            bottom_arrow_2.animate().alpha(1f);
            bottom_arrow_3.animate().alpha(1f);

        }


    }

    /**
     * Seeds the home layout only when the stored list is empty, as on first run. It saves fourteen
     * empty entries at once, then on a background thread fills empty slots with installed apps
     * from a fixed candidate list, saves a default folder and puts it in the last slot. The result
     * is saved and drawn on the main thread only if the fragment is still attached.
     */
    private void fillWithEmpty(){
        ArrayList<String> homeArray = arrayHelper.getArray("home_array_new");
        if (homeArray.isEmpty()){

            // Fourteen entries, one per slot in homeIconsLays, each in the two-field empty form
            // that loadHome reads as an empty slot.
            for (int i = 1 ; i <= 14 ; i++){
                homeArray.add(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            }
            // Saving the empty list first means a reload before the background work finishes still
            // finds one entry per slot.
            arrayHelper.saveArray("home_array_new" , homeArray);

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            // Package lookups run off the main thread; the list is saved and drawn only after
            // handler.post brings the work back to the main thread.
            executor.execute(() -> {


                // Candidate package and activity pairs, tried in this order.
                String[][] appPairs = {
                        {"com.whatsapp","com.whatsapp.Main"},
                        {"com.instagram.android","com.instagram.android.activity.MainTabActivity"},
                        {"com.facebook.katana","com.facebook.katana.LoginActivity"},
                        {"com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"},
                        {"com.spotify.music","com.spotify.music.MainActivity"},
                        {"com.google.android.gm","com.google.android.gm.ConversationListActivityGmail"},
                        {"com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity"},
                        {"com.snapchat.android", "com.snapchat.android.LandingPageActivity"},
                        {"com.zhiliaoapp.musically","com.ss.android.ugc.aweme.splash.SplashActivity"},
                        {"com.google.android.apps.maps","com.google.android.maps.MapsActivity"},
                        {"com.android.chrome","com.google.android.apps.chrome.Main"},
                        {"com.amazon.mShop.android.shopping","com.amazon.mShop.home.HomeActivity"},
                        {"com.google.android.apps.nbu.paisa.user","com.google.nbu.paisa.flutter.gpay.app.LauncherActivity"},
                };

                // nextAppIndex only moves forward, so each candidate is tried at most once across
                // all slots. If the first candidate is not installed but the second is, slot 0
                // gets the second and slot 1 starts checking from the third. Once candidates run
                // out, the remaining slots stay empty.
                int nextAppIndex = 0;

                for (int i = 0; i < homeArray.size(); i++) {
                    if (homeArray.get(i).equals("TAG_EMPTY//TAG_EMPTY")) {
                        // Keep iterating until available app found or list exhausted

                        while (nextAppIndex < appPairs.length) {
                            String[] appPair = appPairs[nextAppIndex];
                            String packageName = appPair[0];
                            String activityName = appPair[1];

                            nextAppIndex++;

                            if (isAppInstalled(context.getApplicationContext(), packageName)) {
                                // Stored as "TAG_APP//packageName//activityName"
                                homeArray.set(i, "TAG_APP//" + packageName + "//" + activityName);
                                break; // move to next index in HOME list
                            }
                            // else continue to next appPair automatically by loop
                        }


                    }
                }

                // The folder list is saved without checking which packages are installed; loadHome
                // later drops entries whose packages do not exist or are hidden.
                ArrayList<String> firstFolderList = new ArrayList<>();

                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.subscriptions.red//com.google.android.apps.subscriptions.red.LauncherActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.videos//com.google.android.videos.GoogleTvEntryPoint");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.nbu.paisa.user//com.google.nbu.paisa.flutter.gpay.app.LauncherActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.chromecast.app//com.google.android.apps.chromecast.app.DiscoveryActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.gm//com.google.android.gm.ConversationListActivityGmail");
                firstFolderList.add(Constants.TAG_APP + "//com.android.chrome//com.google.android.apps.chrome.Main");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.docs//com.google.android.apps.docs.app.NewMainProxyActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.nbu.files//com.google.android.apps.nbu.files.home.HomeActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.maps//com.google.android.maps.MapsActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.tachyon//com.google.android.apps.tachyon.MainActivity");
                firstFolderList.add(Constants.TAG_APP + "//com.google.android.apps.photos//com.google.android.apps.photos.home.HomeActivity");
                arrayHelper.saveArray("firstfolder" , firstFolderList);

                // Index 13 is the last list entry, drawn in app_container_15 by loadHome; this
                // replaces whatever app the fill loop put there.
                if (homeArray.size() >= 14) {
                    homeArray.set(13 , Constants.TAG_FOLDER + "//firstfolder");

                }
                handler.post(() -> {

                    // The fragment may have been detached while the background work ran, so the
                    // save and reload happen only if it is still attached.
                    if (isAdded() && context != null) {
                        // fully added
                        arrayHelper.saveArray("home_array_new" , homeArray);
                        loadHome();
                    }

                });
            });
            // The thread ends once the fill above has run.
            executor.shutdown();



        }



    }

    /**
     * Toggles the torch on the first camera and mirrors its state with the glow behind the central
     * icon. Sound and a 40 ms vibration play first, and if the app popup is open the tap only
     * closes it. The CameraManager and camera id are looked up lazily and cached in fields, so
     * later taps skip the lookup.
     */
    private void flashLightOnOff(){

        Constants.clickSoundEffect(context);
        // VibrationEffect.createOneShot needs API 26 or later.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        // A tap while the app popup is open is spent on closing it, as with the other utility
        // buttons.
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()){
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        // Devices without FEATURE_CAMERA_FLASH only get a message.
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))

        {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }

            // Null / service fallback
            if (cameraManager == null) {
                Toast.makeText(context, "Camera service unavailable", Toast.LENGTH_SHORT).show();
                return;
            }

            // The first id in the list is taken and kept; if the list is empty or cannot be read,
            // a toast explains and the torch is not touched.
            if (cameraId == null) {
                try {
                    String[] camIds = cameraManager.getCameraIdList();
                    if (camIds == null || camIds.length <= 0) {
                        Toast.makeText(context, "No usable camera found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cameraId = camIds[0];
                } catch (CameraAccessException | RuntimeException e) {
                    Log.e("FlashToggle", "Failed to get camera ID", e);
                    Toast.makeText(context, "Camera error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The glow backdrop is tinted with the current accent colour on every toggle, so a
            // colour change since the last toggle is picked up.
            jarvis_glow_back.getBackground().setColorFilter(Constants.getColor2(context) , PorterDuff.Mode.MULTIPLY);

            if (!flashOn)
            {
                // The flag is set before setTorchMode so that the catch block can return it and
                // the glow to their off state if the call throws.
                flashOn = true;
                jarvis_glow_back.setVisibility(View.VISIBLE);
                try {
                    cameraManager.setTorchMode(cameraId, true);
                    jarvisText(context , R.string.flash_on);
                } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                    // Catch all potential system exceptions
                    Log.e("FlashToggle", "Failed to turn on flashlight", e);
                    Toast.makeText(context, "Unable to turn on flashlight", Toast.LENGTH_SHORT).show();
                    // Reset flag if turn on failed
                    flashOn = false;
                    jarvis_glow_back.setVisibility(View.GONE);
                }
            }else
            {
                flashOn = false;
                // Switching off resets the icon to its default image and tints it again with the
                // accent colour.
                flashLightIcon.setImageResource(R.drawable.utility_flashlight_icon);
                Drawable drawable = flashLightIcon.getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                }
                jarvis_glow_back.setVisibility(View.GONE);

                try {
                    cameraManager.setTorchMode(cameraId, false);
                    jarvisText(context , R.string.flash_off);
                } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                    // The flag stays off; only a toast reports the failure.
                    Log.e("FlashToggle", "Failed to turn off flashlight", e);
                    Toast.makeText(context, "Unable to turn off flashlight", Toast.LENGTH_SHORT).show();
                }

            }
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.this_feature_is_incompatible_to_this_device), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Spins the view one full turn around its Y axis with an ease-in-ease-out curve; it is used on
     * the central icon when the dialer opens. The evaluate method below computes the linear angle
     * from the fraction, mirrors the view while its back faces the viewer (between 90 and 270
     * degrees) and sets alpha from the distance to 180 degrees.
     */
    private void flipArcToCallBUtton(ImageView imageView) {


        final ObjectAnimator flipAnim = ObjectAnimator.ofFloat(imageView , "rotationY" , 0f,360f);
        flipAnim.setDuration(2000);

        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        flipAnim.start();
        // The Camera builds a 3D rotation matrix; save and restore keep each frame's rotation from
        // adding to the previous one.
        Camera camera = new Camera();
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnim.setDuration(1000);
        flipAnim.setFloatValues ( 0f, 360f );

        flipAnim.setEvaluator ( new FloatEvaluator() {

            public Float evaluate(float fraction, float startValue, float endValue) {
                float rotation = startValue + fraction * (endValue - startValue);

                // Handle mirroring
                if (rotation > 90 && rotation < 270) {
                    imageView.setScaleX(-1f);
                } else {
                    imageView.setScaleX(1f);
                }

                camera.save();
                camera.rotateY(rotation);
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);
                camera.restore();

                // Translating by minus half the size before the rotation and back after makes the
                // image matrix rotate about the view's centre instead of its top-left corner.
                matrix.preTranslate(-imageView.getWidth() / 2f, -imageView.getHeight() / 2f);
                matrix.postTranslate(imageView.getWidth() / 2f, imageView.getHeight() / 2f);

                // Apply transformations
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                imageView.setPivotX(imageView.getWidth() / 2f);
                imageView.setPivotY(imageView.getHeight() / 2f);

                // Fade by distance from 180 degrees
                float alpha = 1f - Math.abs(rotation - 180) / 180f;
                imageView.setAlpha(alpha);

                imageView.setImageMatrix(matrix);
                return rotation;
            }

        } );
    }

    /**
     * Flips the view around its Y axis from startingValue to endingValue over 500 ms and, when the
     * flip ends, swaps in settingResId tinted with the accent colour. The evaluator follows the
     * same rules as flipArcToCallBUtton: a flip from 0 to 180 at fraction 0.5 gives 90 degrees,
     * which is not above 90, so scaleX stays 1 and alpha is 0.5.
     */
    private void flipArcToSoundButtons(ImageView imageView , int settingResId , float startingValue , float endingValue) {


        ObjectAnimator flipAnim = ObjectAnimator.ofFloat(imageView, "rotationY", startingValue, endingValue);
        flipAnim.setDuration(1000);
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        flipAnim.start();
        Camera camera = new Camera();
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnim.setDuration ( 500 );
        flipAnim.setFloatValues ( startingValue, endingValue );

        flipAnim.setEvaluator ( new FloatEvaluator() {

            @Override
            public Float evaluate(float fraction, Number startValue, Number endValue) {
                // Overrides FloatEvaluator.evaluate with Number arguments, so the animator calls
                // it for every frame.
                float rotation = startValue.floatValue() + fraction * (endValue.floatValue() - startValue.floatValue());

                // Handle mirroring
                if (rotation > 90 && rotation < 270) {
                    imageView.setScaleX(-1f);
                } else {
                    imageView.setScaleX(1f);
                }

                camera.save();
                camera.rotateY(rotation);
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);
                camera.restore();

                matrix.preTranslate(-imageView.getWidth() / 2f, -imageView.getHeight() / 2f);
                matrix.postTranslate(imageView.getWidth() / 2f, imageView.getHeight() / 2f);

                // Apply transformations
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                imageView.setPivotX(imageView.getWidth() / 2f);
                imageView.setPivotY(imageView.getHeight() / 2f);

                // Fade by distance from 180 degrees
                float alpha = 1f - Math.abs(rotation - 180) / 180f;
                // Alpha is 1 at 180 degrees and falls linearly to 0 at 0 and 360 degrees; at 90 or
                // 270 degrees it is 0.5.
                imageView.setAlpha(alpha);

                imageView.setImageMatrix(matrix);
                return rotation;
            }

        } );

        // Swap in the new image once the flip ends
        flipAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {

                // The image is set only in onAnimationEnd, so the new icon appears once the flip
                // has finished.
                imageView.setImageResource(settingResId);
                imageView.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    /**
     * Counts taps on the central icon and utility buttons in shared preferences. When the count
     * goes above 25, on the 26th counted tap, the counter goes back to 0 and an interstitial is
     * loaded and shown unless the item has been purchased. A null activity is ignored because the
     * ad needs an activity to show in.
     */
    public static void incrementAdCounter(Activity activity) {

        if (activity == null)
            return;

        SharedPreferences prefs = MyApplication.getPrefs(activity);

        // The count persists across launches, so the threshold can be reached over several
        // sessions.
        int count = prefs.getInt("KEY_CLICK_COUNT_2", 0);
        count++;

        prefs.edit().putInt("KEY_CLICK_COUNT_2", count).apply();
        Log.d("Counter", "Incremented Count: " + count);


        // With a stored count of 25, this call makes it 26, which passes the check and resets it.
        if (count > 25) {
            resetCounter(activity);
            if (!Constants.isItemPurchased(activity)) {
                loadInterstitialAdAndShow(activity);
            }
        }
    }

    /**
     * Loads a fresh interstitial and shows it as soon as it arrives; nothing is preloaded, so each
     * trigger makes its own request. Any exception from building or loading the request is logged,
     * and the tap that triggered it carries on unaffected.
     */
    private static void loadInterstitialAdAndShow(Activity context) {
        if (Constants.isItemPurchased(context)) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, J_HOME_WID_INTER, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Showing happens inside the load callback, so the ad appears only
                            // once the request returns.
                            mInterstitialAd = ad;
                            showAd(context);
                            Log.d("AdMob", "Interstitial ad loaded");
                            setAdCallbacks();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.e("AdMob", "Failed to load interstitial: " + adError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    /**
     * Clears the stored ad when it fails to show or is dismissed, so the next trigger loads a new
     * one.
     */
    private static void setAdCallbacks() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Interstitial shown");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("AdMob", "Failed to show interstitial: " + adError.getMessage());
                    mInterstitialAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    mInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Shows the stored ad, or only logs when none is loaded; exceptions from show are logged.
     */
    private static void showAd(Activity context) {
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(context);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

    /**
     * Sets the shared click counter back to 0.
     */
    private static void resetCounter(Context context) {
         MyApplication.getPrefs(context).edit().putInt("KEY_CLICK_COUNT_2", 0).apply();
        Log.d("Counter", "Counter reset to 0");
    }

    /**
     * Builds the notification badge for an app slot: a square sized as a percentage of w, aligned
     * to the slot's end edge with a 1 percent right margin. With a size setting of 4 on a 1080 px
     * screen it is 43 px.
     */
    private ImageView notiIcon() {
        ImageView icon = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (Constants.getNotificationSize(context) * w) / 100,
                (Constants.getNotificationSize(context) * w) / 100
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.setMargins(0, 0, w / 100, 0);
        icon.setLayoutParams(params);
        icon.setBackground(Constants.getNotificationIcon(context));
        return icon;
    }

    // Holds the pending restore of the home text, so a newer message drops the older one's.
    private static final Handler jarvisTextHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the given string for 2 seconds, fading in over 400 ms, then fades the saved home text
     * back in. A message shown within those 2 seconds keeps its own full 2 seconds.
     */
    public static void jarvisText(Context context, int stringId) {
        if (context == null || jarvis_text_lay == null) return;

        jarvis_settings_text.setAlpha(0f);
        jarvis_settings_text.animate().alpha(1f).setDuration(400);
        jarvis_settings_text.setText(stringId);
        // Marquee scrolling runs only while the TextView is selected and limited to one line,
        // which is why setMaxLines(1) and setSelected(true) go with the ellipsize mode.
        jarvis_settings_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        jarvis_settings_text.setMaxLines(1);
        jarvis_settings_text.setSelected(true);

        jarvisTextHandler.removeCallbacksAndMessages(null);
        // After two seconds the saved title fades back in over 400 ms, the same fade used for the
        // message.
        jarvisTextHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jarvis_settings_text.setAlpha(0f);
                jarvis_settings_text.animate().alpha(1f).setDuration(400);
                setJarvisTextString(context);
            }
        }, 2000);
    }

    /**
     * Reads the user's title from "jarvis_home_text", falling back to "J.A.R.V.I.S" when none is
     * saved.
     */
    public static void setJarvisTextString(Context context) {
        SharedPreferences sp = MyApplication.getPrefs(context);
        String text = sp.getString("jarvis_home_text", "J.A.R.V.I.S");
        jarvis_settings_text.setText(text);
    }

    /**
     * Resizes the central icon to a square of sizePercentage percent of w, centred in its parent;
     * with 30 on a 1080 px screen it is 324 px. In text-only mode only the size changes, and the
     * image and shape are left as they are.
     */
    public static void setJarvisIcon(Context context, boolean isTextOnly, int sizePercentage) {
        if (context == null || jarvis_icon == null) return;

        RelativeLayout.LayoutParams jarvisParams = new RelativeLayout.LayoutParams(
                (sizePercentage * w) / 100 ,
                (sizePercentage * w) / 100
        );
        jarvisParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_icon.setLayoutParams(jarvisParams);

        if (!isTextOnly) {
            jarvis_icon.setImageBitmap(Constants.getJarvisIcon(context));
            jarvis_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Constants.setJarvisShape(context, jarvis_icon);
        }
    }

    /**
     * Locks the screen through the accessibility service when it is enabled, by sending "lock" as
     * a local broadcast; otherwise it asks the user to enable the service. A double tap on the
     * home background runs it.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else {
            if (getActivity() == null)
                return;
            Constants.showAccessibilityDialog(getActivity());
        }
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    public static boolean isTextOnlyMode(Context context) {
        SharedPreferences sharedPreferences = MyApplication.getPrefs(context);
        return sharedPreferences.getBoolean("text_only_mode", true);
    }

    /**
     * Zooms parentLayout so that the centre of topRow lands on the centre of parentLayout, or
     * resets it. With the pivot at the top-left, a point p ends up at p * zoomScale + translation,
     * so translation = parentCentre - topRowCentre * zoomScale. For a 1080 x 2000 parent, a topRow
     * centred at (200, 500) and a zoom of 2, the translation is (140, 0). Zooming out restores
     * scale and translation and fades childLayout back in after 200 ms.
     */
    public static void folderZoomInEffect(View parentLayout, View topRow, boolean zoomIn, ViewGroup childLayout, float zoomScale) {
        if (parentLayout == null || topRow == null ) {
            return;
        }

        if (zoomIn) {
            // Posting waits for layout so the on-screen positions are measured.
            parentLayout.post(() -> {
                parentLayout.setPivotX(0);
                parentLayout.setPivotY(0);
                int[] topRowLocation = new int[2];
                topRow.getLocationOnScreen(topRowLocation);

                int[] parentLocation = new int[2];
                parentLayout.getLocationOnScreen(parentLocation);

                float topRowCenterX = topRowLocation[0] + (topRow.getWidth() / 2f) - parentLocation[0];
                float topRowCenterY = topRowLocation[1] + (topRow.getHeight() / 2f) - parentLocation[1];

                float parentCenterX = parentLayout.getWidth() / 2f;
                float parentCenterY = parentLayout.getHeight() / 2f;

                parentLayout.animate()
                        .scaleX(zoomScale)
                        .scaleY(zoomScale)
                        .translationX(parentCenterX - topRowCenterX * zoomScale)
                        .translationY(parentCenterY - topRowCenterY * zoomScale)
                        .setDuration(350)
                        .start();

                // The child is hidden at once while the parent zooms; only the zoom-out branch
                // fades it back.
                if (childLayout != null) {
                    childLayout.setAlpha(0f);
                }
            });
        } else {
            parentLayout.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(350)
                    .start();

            if (childLayout != null) {
                childLayout.animate().alpha(1f).setStartDelay(200).setDuration(600);
            }
        }
    }

    /**
     * Return animation 1: every circle slot is placed at one point, 40 percent of w across and 25
     * percent of h down, the bottom slots lower at 50 percent of h and the utility icons near the
     * top. All then animate back to zero translation over 500 ms, so they fly out to their layout
     * positions, while the circle and both lines fade in over 1500 ms.
     */
    public static void homePageAnimation1(Context context) {
        if (app_container_1 == null) return;

        // setX and setY work by setting the translation to the target minus the layout position,
        // which is why animating translation back to 0 returns each slot to where the layout puts
        // it.
        app_container_1.setX((w) * 40 / 100);
        app_container_1.setY((h) * 25 / 100);

        app_container_2.setX((w) * 40 / 100);
        app_container_2.setY((h) * 25 / 100);


        app_container_3.setX((w) * 40 / 100);
        app_container_3.setY((h) * 25 / 100);

        app_container_4.setX((w) * 40 / 100);
        app_container_4.setY((h) * 25 / 100);

        app_container_5.setX((w) * 40 / 100);
        app_container_5.setY((h) * 25 / 100);

        app_container_6.setX((w) * 40 / 100);
        app_container_6.setY((h) * 25 / 100);

        app_container_7.setX((w) * 40 / 100);
        app_container_7.setY((h) * 25 / 100);

        app_container_8.setX((w) * 40 / 100);
        app_container_8.setY((h) * 25 / 100);

        app_container_9.setX((w) * 40 / 100);
        app_container_9.setY((h) * 25 / 100);

        app_container_10.setX((w) * 40 / 100);
        app_container_10.setY((h) * 25 / 100);

        app_container_11.setX((w) * 40 / 100);
        app_container_11.setY((h) * 50 / 100);

        app_container_12.setX((w) * 40 / 100);
        app_container_12.setY((h) * 50 / 100);

        app_container_14.setX((w) * 40 / 100);
        app_container_14.setY((h) * 50 / 100);

        app_container_15.setX((w) * 40 / 100);
        app_container_15.setY((h) * 50 / 100);

        // The bottom slots and utility icons also start at a tenth of their size and grow while
        // they move.
        app_container_11.setScaleX(0.1f);
        app_container_11.setScaleY(0.1f);
        app_container_12.setScaleX(0.1f);
        app_container_12.setScaleY(0.1f);
        app_container_14.setScaleX(0.1f);
        app_container_14.setScaleY(0.1f);
        app_container_15.setScaleX(0.1f);
        app_container_15.setScaleY(0.1f);

        util_icon_1.setX((w) * 40 / 100);
        // h / 300 is a few pixels from the top, 7 px on a 2340 px tall screen.
        util_icon_1.setY((h) / 300);
        util_icon_1.setScaleX(0.1f);
        util_icon_1.setScaleY(0.1f);

        util_icon_2.setX((w) * 40 / 100);
        util_icon_2.setY((h) / 300);
        util_icon_2.setScaleX(0.1f);
        util_icon_2.setScaleY(0.1f);

        util_icon_3.setX((w) * 40 / 100);
        util_icon_3.setY((h) / 300);
        util_icon_3.setScaleX(0.1f);
        util_icon_3.setScaleY(0.1f);

        util_icon_4.setX((w) * 40 / 100);
        util_icon_4.setY((h) / 300);
        util_icon_4.setScaleX(0.1f);
        util_icon_4.setScaleY(0.1f);

        apps_circle.setAlpha(0f);
        top_line.setAlpha(0f);
        line_bottom.setAlpha(0f);

        app_container_1.animate().translationX(0f).setDuration(500);
        app_container_1.animate().translationY(0f).setDuration(500);

        app_container_2.animate().translationX(0f).setDuration(500);
        app_container_2.animate().translationY(0f).setDuration(500);

        app_container_3.animate().translationX(0f).setDuration(500);
        app_container_3.animate().translationY(0f).setDuration(500);

        app_container_4.animate().translationX(0f).setDuration(500);
        app_container_4.animate().translationY(0f).setDuration(500);

        app_container_5.animate().translationX(0f).setDuration(500);
        app_container_5.animate().translationY(0f).setDuration(500);

        app_container_6.animate().translationX(0f).setDuration(500);
        app_container_6.animate().translationY(0f).setDuration(500);

        app_container_7.animate().translationX(0f).setDuration(500);
        app_container_7.animate().translationY(0f).setDuration(500);

        app_container_8.animate().translationX(0f).setDuration(500);
        app_container_8.animate().translationY(0f).setDuration(500);

        app_container_9.animate().translationX(0f).setDuration(500);
        app_container_9.animate().translationY(0f).setDuration(500);

        app_container_10.animate().translationX(0f).setDuration(500);
        app_container_10.animate().translationY(0f).setDuration(500);

        util_icon_1.animate().translationX(0f).setDuration(500);
        util_icon_1.animate().translationY(0f).setDuration(500);

        util_icon_2.animate().translationX(0f).setDuration(500);
        util_icon_2.animate().translationY(0f).setDuration(500);

        util_icon_3.animate().translationX(0f).setDuration(500);
        util_icon_3.animate().translationY(0f).setDuration(500);

        util_icon_4.animate().translationX(0f).setDuration(500);
        util_icon_4.animate().translationY(0f).setDuration(500);


        util_icon_1.animate().scaleX(1f).setDuration(500);
        util_icon_1.animate().scaleY(1f).setDuration(500);

        util_icon_2.animate().scaleX(1f).setDuration(500);
        util_icon_2.animate().scaleY(1f).setDuration(500);

        util_icon_3.animate().scaleX(1f).setDuration(500);
        util_icon_3.animate().scaleY(1f).setDuration(500);

        util_icon_4.animate().scaleX(1f).setDuration(500);
        util_icon_4.animate().scaleY(1f).setDuration(500);

        // The bottom slots grow to the user's home icon size rather than 1, matching loadHome.
        app_container_11.animate().scaleX(Constants.homeIconsSize(context)).setDuration(500);
        app_container_11.animate().scaleY(Constants.homeIconsSize(context)).setDuration(500);

        app_container_12.animate().scaleX(Constants.homeIconsSize(context)).setDuration(500);
        app_container_12.animate().scaleY(Constants.homeIconsSize(context)).setDuration(500);

        app_container_14.animate().scaleX(Constants.homeIconsSize(context)).setDuration(500);
        app_container_14.animate().scaleY(Constants.homeIconsSize(context)).setDuration(500);

        app_container_15.animate().scaleX(Constants.homeIconsSize(context)).setDuration(500);
        app_container_15.animate().scaleY(Constants.homeIconsSize(context)).setDuration(500);

        app_container_11.animate().translationX(0f).setDuration(500);
        app_container_11.animate().translationY(0f).setDuration(500);

        app_container_12.animate().translationX(0f).setDuration(500);
        app_container_12.animate().translationY(0f).setDuration(500);

        app_container_14.animate().translationX(0f).setDuration(500);
        app_container_14.animate().translationY(0f).setDuration(500);

        app_container_15.animate().translationX(0f).setDuration(500);
        app_container_15.animate().translationY(0f).setDuration(500);

        apps_circle.animate().alpha(1.0f).setDuration(1500);
        top_line.animate().alpha(1f).setDuration(1500);
        line_bottom.animate().alpha(1f).setDuration(1500);

    }


    /**
     * Return animation 2: each RelativeLayout child of the bottom container starts at 1.5 times
     * its size and shrinks back to 1 over its own random time. The top container is reset to 0.7
     * and restarted on every pass of the loop, so the duration drawn on the last pass is the one
     * it finishes with; with no children it is left as it is.
     */
    public static void homePageAnimation2() {
        if (bottom_container == null) return;

        for (int i = 0; i < bottom_container.getChildCount(); i++) {

            // nextInt's upper bound is exclusive, so durations run from 100 to 999 ms.
            int randomDuration = ThreadLocalRandom.current().nextInt(100, 1000);

            View child = bottom_container.getChildAt(i);
            if (child instanceof RelativeLayout) {
                child.setScaleX(1.5f);
                child.setScaleY(1.5f);
                child.animate().scaleX(1.0f).setDuration(randomDuration);
                child.animate().scaleY(1.0f).setDuration(randomDuration);
            }
            top_container.setScaleX(0.7f);
            top_container.setScaleY(0.7f);
            top_container.animate().scaleX(1.0f).setDuration(randomDuration);
            top_container.animate().scaleY(1.0f).setDuration(randomDuration);
        }
    }

    /**
     * Return animation 3: plays R.anim.layout_anim as a layout animation over the bottom
     * container's children and, when the home widget's layout exists, over its children too, each
     * with its own controller.
     */
    public static void homePageAnimation3(Context context) {
        if (bottom_container == null) return;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_anim
        );

        bottom_container.setLayoutAnimation(controller);
        bottom_container.scheduleLayoutAnimation();

        if (JarvisHomeWidget.mainLay != null)  {
            LayoutAnimationController controller1 = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim
            );

            JarvisHomeWidget.mainLay.setLayoutAnimation(controller1);
            JarvisHomeWidget.mainLay.scheduleLayoutAnimation();
        }
    }

    /**
     * Return animation 4: the same as animation 3 with R.anim.layout_anim_2.
     */
    public static void homePageAnimation4(Context context) {
        if (bottom_container == null) return;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_anim_2
        );

        bottom_container.setLayoutAnimation(controller);
        bottom_container.scheduleLayoutAnimation();

        if (JarvisHomeWidget.mainLay != null)  {
            LayoutAnimationController controller1 = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim_2
            );

            JarvisHomeWidget.mainLay.setLayoutAnimation(controller1);
            JarvisHomeWidget.mainLay.scheduleLayoutAnimation();
        }
    }

    /**
     * Shows a bottom sheet with two switches for the clock and battery loop animations. The
     * switches start from the stored flags; each change saves the new flag and then calls
     * JarvisHomeWidget to apply it, so the effect is immediate. onResume opens this once when
     * Constants.showClockBatteryAnimDialog is set.
     */
    private void showClockBatteryAnimDialog(Context context) {
        Typeface typeface = Constants.getTypeface(context);
        Dialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.clock_bat_anim_dialog);
        dialog.show();

        TextView textView = dialog.findViewById(R.id.textView5);
        textView.setTypeface(typeface);
        Switch clocky = dialog.findViewById(R.id.switch1);
        Switch battery = dialog.findViewById(R.id.switch2);
        clocky.setTypeface(typeface);
        battery.setTypeface(typeface);

        // All three states get the same colour, so the switches look alike whether disabled,
        // checked or unchecked.
        ColorStateList switchTint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{},
                },
                new int[]{
                        Color.parseColor("#fbfbfb"),
                        Color.parseColor("#fbfbfb"),
                        Color.parseColor("#fbfbfb"),
                }
        );
        clocky.getTrackDrawable().setTintList(switchTint);
        clocky.getThumbDrawable().setTintList(switchTint);
        battery.getTrackDrawable().setTintList(switchTint);
        battery.getThumbDrawable().setTintList(switchTint);

        if (Constants.isClockAnimOn(context)) clocky.setChecked(true);
        else clocky.setChecked(false);

        if (Constants.isBatteryAnimOn(context)) battery.setChecked(true);
        else battery.setChecked(false);

        clocky.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Constants.setClockAnimOnOff(context, true);
                } else {
                    Constants.setClockAnimOnOff(context, false);
                }
                JarvisHomeWidget.clockLoopAnimationOnOff(context);
            }
        });

        battery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Constants.setBatteryAnimOnOff(context, true);
                } else {
                    Constants.setBatteryAnimOnOff(context, false);
                }
                JarvisHomeWidget.waveLoadAnimtionOnOff(context);
            }
        });

    }

    /**
     * Sends the message in the "key" extra of a "do_stuff" intent through LocalBroadcastManager,
     * which reaches only receivers registered with it in this process.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shows a two-item popup under an empty slot: add an app to the slot, or turn the slot into a
     * new folder. The folder is stored under a random 10-character key and the slot entry becomes
     * TAG_FOLDER followed by that key; the updated list is saved and a reload is requested through
     * MyBroadcast. Either choice closes the popup.
     */
    private void showEmptyBoxPopup(View view, int position) {
        Typeface typeface = Constants.getTypeface(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.popup_list, null);

        LinearLayout popupContainer = popupView.findViewById(R.id.popup_container);

        int[] iconArray = {R.drawable.baseline_apps_24, R.drawable.folder_icon_small};
        String[] titleArray = {context.getString(R.string.add_app), context.getString(R.string.make_folder)};

        for (int index = 0; index < iconArray.length; index++) {
            View itemView = layoutInflater.inflate(R.layout.popup_item, popupContainer, false);
            ImageView itemIcon = itemView.findViewById(R.id.item_icon);
            TextView itemTitle = itemView.findViewById(R.id.item_text);
            // The index is copied into an effectively final local so the click lambda can tell
            // which row was tapped.
            int finalIndex = index;
            itemTitle.setTypeface(typeface);
            itemIcon.setImageResource(iconArray[index]);
            itemTitle.setText(titleArray[index]);

            itemView.setOnClickListener(view2 -> {
                if (finalIndex == 0) {
                    MyPopUpWindow.selectHomeApp(context, position, false);
                }
                if (finalIndex == 1) {
                    // Replace the slot with a new folder; an app in the slot moves into it
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    ArrayList<String> list = arrayHelper.getArray("home_array_new");
                    String[] tagIdentifier = list.get(position).split("//");
                    // Entries without a "//" separator are left alone; empty and app entries both
                    // have at least two fields and pass.
                    if (tagIdentifier.length > 1) {
                        String tag = tagIdentifier[0];
                        String generateKey = Constants.generateRandomString(10);
                        if (tag.equalsIgnoreCase(Constants.TAG_APP)) {
                            String newTag = Constants.TAG_APP + "//" + tagIdentifier[1] + "//" + tagIdentifier[1];
                            ArrayList<String> list_folder = new ArrayList<>();
                            list_folder.add(newTag);
                            arrayHelper.saveArray(generateKey, list_folder);
                        }
                        list.set(position, Constants.TAG_FOLDER + "//" + generateKey);

                        arrayHelper.saveArray("home_array_new", list);
                        MyBroadcast.loadHomeIcon(context);
                    }
                }
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                }

            });
            popupContainer.addView(itemView);
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The popup is 15 percent of h tall and as wide as its rows, shown 10 px below the anchor
        // slot.
        int height = h * 15 / 100;
        // A focusable popup takes key events, so the back key closes it, and setOutsideTouchable
        // lets a touch outside dismiss it.
        boolean focusable = true;

        popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8.0f);
        popupWindow.showAsDropDown(view, 0, 10);
    }

    private void showHomePageWidgets() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.home_page_widgets);

        dialog.show();
    }

    /**
     * Builds a three-row menu of fixed-size text rows on a dark rounded background with an
     * accent-coloured border. Only the third row gets a click listener, which opens the home page
     * widgets dialog.
     */
    private void showHomePopSettings() {
        LinearLayout linearLayout = new LinearLayout(context);
        // Each row is 40 percent of w wide and 10 percent of w tall.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 20 / 100));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#111111"));
        gradientDrawable.setCornerRadius(w * 3 / 100);
        gradientDrawable.setStroke(w / 300, Constants.getColor2(context));
        linearLayout.setBackground(gradientDrawable);

        TextView textView1 = new TextView(context);
        textView1.setText(getString(R.string.add_apps));
        textView1.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView1.setGravity(Gravity.CENTER);
        textView1.setTypeface(Constants.getTypeface(context));
        textView1.setTextColor(Color.WHITE);
        linearLayout.addView(textView1);

        TextView textView2 = new TextView(context);
        textView2.setText(getString(R.string.customise_home));
        textView2.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTypeface(Constants.getTypeface(context));
        textView2.setTextColor(Color.WHITE);
        linearLayout.addView(textView2);

        TextView textView3 = new TextView(context);
        textView3.setText(getString(R.string.home_page_widget));
        textView3.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView3.setGravity(Gravity.CENTER);
        textView3.setTypeface(Constants.getTypeface(context));
        textView3.setTextColor(Color.WHITE);
        linearLayout.addView(textView3);

        PopupWindow popupWindow = new PopupWindow(linearLayout, w * 40 / 100, w * 30 / 100, true);
        if (popupWindow.isShowing()) popupWindow.dismiss();

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomePageWidgets();
            }
        });

    }

    public static void startChargingAnimation() {
    }

    public static void stopCharging() {
    }

    /**
     * On first launch, two seconds after the view is built, highlights the settings button with a
     * tap target. cancelable(false) means the user must tap the target itself, which opens the
     * settings page and clears the first_launch flag, so the hint comes back on every launch until
     * it is tapped. onCreateView calls this only when the item has not been purchased.
     */
    private void showSettingsShowcaseAndOpen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delay ends the fragment may have been detached or its views
                // unbound, so it checks before touching them.
                boolean isDetached = !isAdded() || context == null || settings_2 == null;
                if (isDetached) return;
                SharedPreferences preferences = MyApplication.getPrefs(context);
                boolean first_launch = preferences.getBoolean("first_launch", true);
                if (!first_launch) return;
                if (getActivity() == null) return;
                TapTargetView.showFor(getActivity(), TapTarget.forView(settings_2, getString(R.string.settings_str), getString(R.string.customize_your_launcher_here)).outerCircleColor(R.color.settings_back_light).targetCircleColor(android.R.color.white).textColor(android.R.color.white).titleTextSize(20).descriptionTextSize(16).cancelable(false).tintTarget(true), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        startActivity(new Intent(context, SettingsPage.class));
                        preferences.edit().putBoolean("first_launch", false).apply();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Starts or stops the pulse behind the central icon according to the saved setting. When on,
     * any running pulse is stopped and a new PulsatorLayout is built from the current size,
     * colour, duration and count, so calling this after a settings change applies the new values.
     * With a size of 60 on a 1080 px screen the pulse is 648 px square.
     */
    public static void startEndPulseEffect(Context context) {
        if (pulse_lay == null) return;
        if (Constants.getPulseOnOff(context)) {
            pulse_lay.removeAllViews();
            if (pulseEffect != null) {
                pulseEffect.stop();
                pulseEffect = null;
            }

            pulseEffect = new PulsatorLayout(context);
            int pulseSize = Constants.getPulseSize(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * pulseSize / 100, w * pulseSize / 100);
            pulseEffect.setLayoutParams(layoutParams);
            pulseEffect.setColor(Constants.getPulseColor(context));
            pulseEffect.setDuration(Constants.getPulseDuration(context));
            pulseEffect.setCount(Constants.getPulseCount(context));
            pulseEffect.start();
            pulse_lay.addView(pulseEffect);
        } else {
            if (pulseEffect != null) pulseEffect.stop();
            pulse_lay.removeAllViews();

        }
    }

    /**
     * Replaces every slot container with a new RelativeLayout, adds them to app_icons_lay in a
     * fixed order and positions them with RelativeLayout rules: two arcs of five slots, one on
     * each side of the centre, four bottom slots and a hidden bottom-centre slot. loadHome calls
     * this first, so each reload starts from empty containers with no listeners.
     */
    void appIconsLayReload() {
        app_icons_lay.removeAllViews();
        app_container_1 = new RelativeLayout(context);
        app_container_2 = new RelativeLayout(context);
        app_container_3 = new RelativeLayout(context);
        app_container_4 = new RelativeLayout(context);
        app_container_5 = new RelativeLayout(context);
        app_container_6 = new RelativeLayout(context);
        app_container_7 = new RelativeLayout(context);
        app_container_8 = new RelativeLayout(context);
        app_container_9 = new RelativeLayout(context);
        app_container_10 = new RelativeLayout(context);
        app_container_11 = new RelativeLayout(context);
        app_container_12 = new RelativeLayout(context);
        app_container_no_more = new RelativeLayout(context);
        app_container_14 = new RelativeLayout(context);
        app_container_15 = new RelativeLayout(context);

        // The order of these addView calls fixes each container's child index, which the loop
        // below turns into its view id: slots 1 to 10 get ids 0 to 9, slot 11 gets 10, slot 12
        // gets 11, the hidden slot 12, slot 14 gets 13 and slot 15 gets 14. The ABOVE and BELOW
        // rules depend on these ids.
        app_icons_lay.addView(app_container_1);
        app_icons_lay.addView(app_container_2);
        app_icons_lay.addView(app_container_3);
        app_icons_lay.addView(app_container_4);
        app_icons_lay.addView(app_container_5);
        app_icons_lay.addView(app_container_6);
        app_icons_lay.addView(app_container_7);
        app_icons_lay.addView(app_container_8);
        app_icons_lay.addView(app_container_9);
        app_icons_lay.addView(app_container_10);
        app_icons_lay.addView(app_container_11);
        app_icons_lay.addView(app_container_12);
        app_icons_lay.addView(app_container_no_more);
        app_icons_lay.addView(app_container_14);
        app_icons_lay.addView(app_container_15);


        // INVISIBLE rather than GONE keeps the hidden slot in the layout and at child index 12.
        app_container_no_more.setVisibility(View.INVISIBLE);

        app_container_1.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_2.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_3.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_4.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_5.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_6.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_7.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_8.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_9.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_10.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_no_more.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_12.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_14.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_11.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_15.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));

        // Child index becomes the view id, used by the relative layout rules below
        for (int i = 0; i < app_icons_lay.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) app_icons_lay.getChildAt(i);
            relativeLayout.setId(i);
        }

        // Each slot is a square of appIconSize percent of w; with a size of 15 on a 1080 px screen
        // that is 162 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ABOVE, app_container_2.getId());

        // The left arc is chained from its middle: slot 3 is vertically centred 5 percent of w
        // from the edge, slot 2 sits above it at 12 percent, slot 1 above that at 25 percent, and
        // slots 4 and 5 mirror them below. The growing side margins bend the column into an arc;
        // the right side mirrors it with ALIGN_PARENT_END.
        layoutParams.setMargins(w * 25 / 100, 0, 0, w / 100);
        app_container_1.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams2.addRule(RelativeLayout.ABOVE, app_container_7.getId());
        layoutParams2.setMargins(0, 0, w * 25 / 100, w / 100);
        app_container_6.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams3.addRule(RelativeLayout.ABOVE, app_container_3.getId());
        layoutParams3.setMargins(w * 12 / 100, 0, 0, w * 3 / 100);
        app_container_2.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams4.addRule(RelativeLayout.ABOVE, app_container_8.getId());
        layoutParams4.setMargins(0, 0, w * 12 / 100, w * 3 / 100);
        app_container_7.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams5.setMargins(w * 5 / 100, 0, 0, 0);
        app_container_3.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams6.setMargins(0, 0, w * 5 / 100, 0);
        app_container_8.setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams7.addRule(RelativeLayout.BELOW, app_container_3.getId());
        layoutParams7.setMargins(w * 12 / 100, w * 3 / 100, 0, 0);
        app_container_4.setLayoutParams(layoutParams7);

        RelativeLayout.LayoutParams layoutParams71 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams71.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams71.addRule(RelativeLayout.BELOW, app_container_8.getId());
        layoutParams71.setMargins(0, w * 3 / 100, w * 12 / 100, 0);
        app_container_9.setLayoutParams(layoutParams71);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams8.addRule(RelativeLayout.BELOW, app_container_4.getId());
        layoutParams8.setMargins(w * 25 / 100, w / 100, 0, 0);
        app_container_5.setLayoutParams(layoutParams8);

        RelativeLayout.LayoutParams layoutParams81 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams81.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams81.addRule(RelativeLayout.BELOW, app_container_9.getId());
        layoutParams81.setMargins(0, w / 100, w * 25 / 100, 0);
        app_container_10.setLayoutParams(layoutParams81);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams9.setMargins(0, 0, 0, h / 200);
        app_container_no_more.setLayoutParams(layoutParams9);

        // The four bottom slots sit along the bottom edge: slots 11 and 15 at 2 percent of w from
        // the sides and 8 percent of h up, slots 12 and 14 at 12 percent of w from the sides and 1
        // percent of h up.
        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams10.setMargins(w * 2 / 100, 0, 0, h * 8 / 100);
        app_container_11.setLayoutParams(layoutParams10);

        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams11.setMargins(w / 100, 0, w * 2 / 100, h * 8 / 100);
        app_container_15.setLayoutParams(layoutParams11);

        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams12.setMargins(w * 12 / 100, 0, 0, h / 100);
        app_container_12.setLayoutParams(layoutParams12);

        RelativeLayout.LayoutParams layoutParams19 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams19.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams19.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams19.setMargins(0, 0, w * 12 / 100, h / 100);
        app_container_14.setLayoutParams(layoutParams19);
    }


/**
 * Reapplies fonts, shape backgrounds and the accent colour to the home views and resizes the
 * central icon. It runs when the view is built and again on each "load_home_icons" broadcast, so
 * theme changes made elsewhere show after that broadcast. Each call also starts a new 12-second
 * endless rotation of the ring around the central icon.
 */
void applyTheme() {

    Typeface typeface = Constants.getTypeface(context);
    jarvis_settings_text.setTypeface(typeface);
    search_text.setTypeface(typeface);
    util_icon_1.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
    util_icon_2.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
    util_icon_3.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
    util_icon_4.setBackground(Constants.getShape2Drawable(context, Constants.getShape2String(context)));
    apps_circle.setBackgroundResource(R.drawable.apps_circle);
    search_text.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));

    // MULTIPLY tinting keeps the drawables' shading while taking on the accent colour, so these
    // drawables show the colour best when they are light or white.
    apps_circle.getBackground().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    line_bottom.getBackground().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    settings_2.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    top_line.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

    settings_icon_jarvis.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    // The settings icon next to the title is hidden whatever the theme.
    settings_icon_jarvis.setVisibility(View.GONE);

    jarvis_text_lay.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
    search_text.setTextColor( Constants.getColor2(context));

    bottom_arrow_1.setImageResource(R.drawable.bottom_arrow_1);
    bottom_arrow_2.setImageResource(R.drawable.bottom_arrow_1);
    bottom_arrow_3.setImageResource(R.drawable.bottom_arrow_1);

    bottom_arrow_1.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    bottom_arrow_2.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    bottom_arrow_3.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

    dialer_icon.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    news_icon.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    musicIcon.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    flashLightIcon.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

    setJarvisIcon(context, false, Constants.getJarvisSize(context));

    // White is set after the accent colour above, so the text is white and the accent shows only
    // through the glow added next.
    jarvis_settings_text.setTextColor(Color.WHITE);
    search_text.setTextColor(Color.WHITE);

    Constants.addGlowToText(context, jarvis_settings_text, Constants.getColor2(context));
    Constants.addGlowToText(context, search_text, Constants.getColor2(context));

    ObjectAnimator animator = ObjectAnimator.ofFloat(jarvis_ring, "rotation",  0f, 360f);
    animator.setDuration(12000);
    animator.setInterpolator(new LinearInterpolator());
    // INFINITE repeat with a linear interpolator gives a constant, seamless spin of one turn every
    // 12 seconds.
    animator.setRepeatCount(ObjectAnimator.INFINITE);
    animator.start();

    jarvis_ring.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    Paint glowPaint = new Paint();
    glowPaint.setAntiAlias(true);
    glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER)); // Adjust glow radius as needed
    // SRC_ATOP paints the accent colour over the ring's opaque pixels only, so the ring takes the
    // accent colour whatever colour it was drawn in.
    jarvis_ring.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.SRC_ATOP); // Adjust color as needed

}

/**
 * Binds every view from the inflated layout into the fields; the static ones are overwritten, so
 * they follow the most recently created view. The glow backdrop and the split icon layout start
 * hidden, and the four split quarters get their corner shapes here.
 */
void findViewByIds(View view) {

    pulse_lay = view.findViewById(R.id.pulse_lay);
    search_text = view.findViewById(R.id.search_text);
    jarvis_settings_text = view.findViewById(R.id.jarvis_settings_text);
    jarvis_text_lay = view.findViewById(R.id.jarvis_text_lay);
    settings_icon_jarvis = view.findViewById(R.id.settings_icon_jarvis);
    jarvis_icon = view.findViewById(R.id.jarvis_icon);
    jarvis_ring = view.findViewById(R.id.jarvis_ring);
    sounds_big_view = view.findViewById(R.id.sounds_big_view);
    bottom_container = view.findViewById(R.id.bottom_container);
    app_icons_lay = view.findViewById(R.id.app_icons);
    app_center_hori = view.findViewById(R.id.app_center_hori);
    maha_main_lay = view.findViewById(R.id.maha_main_lay);
    rotate_circle = view.findViewById(R.id.rotate_circle);
    settings_2 = view.findViewById(R.id.settings_2);
    musicIcon = view.findViewById(R.id.music_util_icon);
    top_container = view.findViewById(R.id.top_container);
    ui_box = view.findViewById(R.id.ui_box);
    util_icon_1 = view.findViewById(R.id.util_icon_1);
    util_icon_2 = view.findViewById(R.id.util_icon_2);
    util_icon_3 = view.findViewById(R.id.util_icon_3);
    util_icon_4 = view.findViewById(R.id.util_icon_4);
    point_center = view.findViewById(R.id.point_center);
    line_center_left = view.findViewById(R.id.line_center_left);
    line_center_vertical = view.findViewById(R.id.line_center_vertical);
    line_bottom = view.findViewById(R.id.line_bottom);
    top_line = view.findViewById(R.id.line_top);
    apps_circle = view.findViewById(R.id.apps_circle);
    sliding_layout = view.findViewById(R.id.sliding_layout);
    drag_bottom_lay = view.findViewById(R.id.drag_bottom_lay);
    drag_layout = view.findViewById(R.id.drag_layout);
    bottom_arrow_1 = view.findViewById(R.id.bottom_arrow_1);
    bottom_arrow_2 = view.findViewById(R.id.bottom_arrow_2);
    bottom_arrow_3 = view.findViewById(R.id.bottom_arrow_3);
    all_apps_fragment_container = view.findViewById(R.id.all_apps_fragment_container);
    dialer_icon = view.findViewById(R.id.dialer_icon);
    news_icon = view.findViewById(R.id.news_icon);
    flashLightIcon = view.findViewById(R.id.flash_light_icon);
    jarvis_glow_back = view.findViewById(R.id.jarvis_glow_back);
    jarvis_glow_back.setVisibility(View.GONE);
    dragTopLayout = view.findViewById(R.id.dragtoplay);
    swipeCatcher = view.findViewById(R.id.swipe_catcher);
    top_drag_view = view.findViewById(R.id.top_drag_view);
    fragmentsContainer = view.findViewById(R.id.fragments_container);
    jarvis_split_lay = view.findViewById(R.id.jarvis_split_lay);
    jarvis_split_lay.setVisibility(View.GONE);
    split_center = view.findViewById(R.id.split_center);
    split_1 = view.findViewById(R.id.split_1);
    split_2 = view.findViewById(R.id.split_2);
    split_3 = view.findViewById(R.id.split_3);
    split_4 = view.findViewById(R.id.split_4);
    split_back_glow = view.findViewById(R.id.split_option_icon);
    split_settings_icon = view.findViewById(R.id.split_settings_icon);

    // each quarter of the split icon rounds only its outer corner
    int topLeftRadius = Constants.getJarvisSize(context) * w / 250;
    int topRightRadius = Constants.getJarvisSize(context) * w / 250;
    int bottomLeftRadius = Constants.getJarvisSize(context) * w / 250;
    int bottomRightRadius = Constants.getJarvisSize(context) * w / 250;
    float noRadius = 0;

    // With a central icon size of 30 on a 1080 px screen each radius is 30 * 1080 / 250 = 129 px,
    // on a quarter that is 162 px wide.
    split_1.setShapeAppearanceModel(split_1.getShapeAppearanceModel().toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, topLeftRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomRightCorner(CornerFamily.ROUNDED, noRadius)
            .build());

    split_2.setShapeAppearanceModel(split_2.getShapeAppearanceModel().toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, topRightRadius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomRightCorner(CornerFamily.ROUNDED, noRadius)
            .build());

    split_3.setShapeAppearanceModel(split_3.getShapeAppearanceModel().toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, bottomLeftRadius)
            .setBottomRightCorner(CornerFamily.ROUNDED, noRadius)
            .build());

    split_4.setShapeAppearanceModel(split_4.getShapeAppearanceModel().toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, noRadius)
            .setBottomRightCorner(CornerFamily.ROUNDED, bottomRightRadius)
            .build());
}

/**
 * A plain white oval drawable built in code.
 */
Drawable getDummyJarvisIcon() {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.OVAL);
    gd.setColor(Color.WHITE);
    return gd;
}

/**
 * The same oval in black.
 */
Drawable getDummyIcon2() {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.OVAL);
    gd.setColor(Color.BLACK);
    return gd;
}

/**
 * Reverses spltAnimateJarvisIcon: the four quarters slide back together and the group rotates back
 * to 0, the lines and circle reappear, and the glow, settings icon and rotating circle fade out.
 * Only when the last quarter has arrived is the whole icon shown and the split layout hidden, so
 * the swap is not visible. onDrag calls this when a drag ends.
 */
void jarvisIconBackNormal() {

    jarvis_split_lay.animate().rotation(0).setDuration(300);

    split_1.animate().translationX(0).setDuration(300);
    split_1.animate().translationY(0).setDuration(300);

    split_2.animate().translationX(0).setDuration(300);
    split_2.animate().translationY(0).setDuration(300);

    split_3.animate().translationX(0).setDuration(300);
    split_3.animate().translationY(0).setDuration(300);

    split_4.animate().translationX(0).setDuration(300);
    split_4.animate().translationY(0).withEndAction(new Runnable() {
        @Override
        public void run() {
            jarvis_icon.setVisibility(View.VISIBLE);
            jarvis_split_lay.setVisibility(View.GONE);

        }
    }).setDuration(300);

    line_center_vertical.animate().scaleY(1).setDuration(300);
    line_center_left.animate().scaleX(1).setDuration(300);

    line_bottom.animate().alpha(1).setDuration(300);
    top_line.animate().alpha(1).setDuration(300);
    apps_circle.animate().alpha(1).setDuration(300);

    split_back_glow.animate().alpha(0).setDuration(300);
    split_settings_icon.animate().alpha(0).setDuration(300);

    // The alpha fade hides the circle, and clearAnimation then stops the looping rotation started
    // with startAnimation.
    rotate_circle.animate().alpha(0).setDuration(100);
    rotate_circle.clearAnimation();
}

/**
 * Return animation 5: plays R.anim.layout_anim_3 over the app slots, the bottom container and,
 * when it exists, the home widget's layout, loading a separate controller for each.
 */
void homePageAnimation5(Context context) {

    if(bottom_container == null)
        return;
    
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
    app_icons_lay.setLayoutAnimation(controller);
    app_icons_lay.scheduleLayoutAnimation();

    controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
    bottom_container.setLayoutAnimation(controller);
    bottom_container.scheduleLayoutAnimation();

    if(JarvisHomeWidget.mainLay != null)
    {
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
        JarvisHomeWidget.mainLay.setLayoutAnimation(controller);
        JarvisHomeWidget.mainLay.scheduleLayoutAnimation();
    }

}

/**
 * Slides view2 from the offset between view1 and view2 back to its own place, measured relative to
 * targetView's window position. onDrag passes the dragged slot as both targetView and view1 when a
 * drag leaves a slot, undoing gotoDraggedViewLocation: with the dragged slot at (100, 500) and
 * view2 at (300, 500), view2 starts 200 px to the left and returns to 0.
 */
void comeBackToStillView(View targetView, View view1, View view2) {
    int[] location1 = new int[2];
    view1.getLocationInWindow(location1);

    int[] parentLocation = new int[2];
    targetView.getLocationInWindow(parentLocation);

    float relativeX1 = location1[0] - parentLocation[0];
    float relativeY1 = location1[1] - parentLocation[1];

    int[] view2Location = new int[2];
    view2.getLocationInWindow(view2Location);

    int[] view2ParentLocation = new int[2];
    targetView.getLocationInWindow(view2ParentLocation);

    float relativeX2 = view2Location[0] - parentLocation[0];
    float relativeY2 = view2Location[1] - view2ParentLocation[1];

    float translateXValue = relativeX1 - relativeX2;
    float translateYValue = relativeY1 - relativeY2;

    translateAnimation = new TranslateAnimation(
            translateXValue, 0,
            translateYValue, 0);
    translateAnimation.setDuration(200);
    // TranslateAnimation moves only what is drawn, not the layout or the touch area; fillAfter
    // keeps the last frame, here the view's own place.
    translateAnimation.setFillAfter(true);

    view2.startAnimation(translateAnimation);
}

/**
 * Slides view2 toward view1's position over 200 ms, previewing the swap when a dragged slot enters
 * another slot. With the dragged slot at (100, 500) and view2 at (300, 500) the offset is (-200,
 * 0), so view2 moves into the dragged slot's empty spot. fillAfter keeps it there until
 * comeBackToStillView or a reload replaces the view.
 */
void gotoDraggedViewLocation(View targetView, View view1, View view2) {
    int[] location1 = new int[2];
    view1.getLocationInWindow(location1);

    int[] parentLocation = new int[2];
    targetView.getLocationInWindow(parentLocation);

    float relativeX1 = location1[0] - parentLocation[0];
    float relativeY1 = location1[1] - parentLocation[1];

    int[] view2Location = new int[2];
    view2.getLocationInWindow(view2Location);

    int[] view2ParentLocation = new int[2];
    targetView.getLocationInWindow(view2ParentLocation);

    float relativeX2 = view2Location[0] - parentLocation[0];
    float relativeY2 = view2Location[1] - view2ParentLocation[1];

    float translateXValue = relativeX1 - relativeX2;
    float translateYValue = relativeY1 - relativeY2;

    translateAnimation = new TranslateAnimation(
            0, translateXValue <= 0 ? translateXValue : translateXValue ,
            0, translateYValue <= 0 ? translateYValue : translateYValue );
    translateAnimation.setDuration(200);
    translateAnimation.setFillEnabled(true);
    translateAnimation.setFillAfter(true);
    translateAnimation.setFillEnabled(true);

    view2.startAnimation(translateAnimation);
}

/**
 * Loads an app icon into the given view with the current icon pack, skipped once the fragment is
 * detached.
 */
void loadHomeIcon(String pkgName, String className, RoundedImageView seperateIcon, UserHandle userHandle)
{
    if(!isAdded() || context == null)
        return;

    Constants.loadAppIconAsync(context, pkgName, className, iconPackStr, seperateIcon , userHandle);
}

/**
 * Puts a new GlobalSearchFrag into the top drag panel. commitAllowingStateLoss avoids an exception
 * if the activity has already saved its state, at the cost of the transaction being lost if that
 * state is restored.
 */
void loadGlobalSearchFragment()
{
    top_drag_view.removeAllViews();
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.top_drag_view, new GlobalSearchFrag(), "top_view");
    fragmentTransaction.commitAllowingStateLoss();
}

/**
 * getPackageInfo throws NameNotFoundException for a package the package manager does not know,
 * which is turned into false.
 */
boolean isAppInstalled(Context context, String packageName) {
PackageManager pm = context.getPackageManager();
try {
pm.getPackageInfo(packageName, 0);
return true;
} catch (PackageManager.NameNotFoundException e) {
return false;
}
}

/**
 * Maps the ringer mode to "Silent", "Vibrate" or "Normal" and, as a side effect, sets
 * Constants.isPhoneSilent; any other mode returns an empty string and leaves the flag as it was.
 * onCreateView calls it for the side effect and ignores the result.
 */
protected String getRingerModeString() {
    int ringerMode = audio_mngr.getRingerMode();
    String info = "";

    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
        Constants.isPhoneSilent = true;
        info = "Silent";
    } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
        Constants.isPhoneSilent = false;
        info = "Vibrate";
    } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
        Constants.isPhoneSilent = false;
        info = "Normal";
    }

    if (info.equalsIgnoreCase("Normal") || info.equalsIgnoreCase("Vibrate")) {

    } else if (info.equalsIgnoreCase("Silent")) {
    }
return info;
}
    /**
     * Drag shadow for home slots: larger than the slot, drawn stretched to fill that size, with
     * the touch point at its centre so the finger sits in the middle of the enlarged image.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * Set in onProvideShadowMetrics to the same Point object the system passes in, and read
         * back in onDrawShadow.
         */
        private Point mShadowSize;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        /**
         * Relies on onProvideShadowMetrics having run first, because mShadowSize is only set
         * there. The canvas is stretched so the view's own size fills the enlarged shadow. For a
         * 100x80 view the shadow is 150x130, so x scales by 1.5 and y by 1.625.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scale the shadow dynamically based on the mShadowSize
            canvas.scale((float) mShadowSize.x / getView().getWidth(), (float) mShadowSize.y / getView().getHeight());
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
            // Enlarge the shadow by half the view's width in each direction
            int width = getView().getWidth() + getView().getWidth() / 2; // 1.5 times the original width
            int height = getView().getHeight() + getView().getWidth() / 2; // original height plus half the width

            // Touch point at the center of the shadow
            int touchX = width / 2;
            // For a 100 x 80 view the shadow is 150 x 130 and the touch point (75, 65).
            touchPoint.set(touchX, height/2);
            shadowSize.set(width, height);

            // Store the shadow size for later use
            mShadowSize = shadowSize;

        }
    }

    /**
     * Rebuilds all fourteen slots from the saved list. It reloads the list and the icon pack,
     * replaces the slot containers, maps list positions to containers, removes apps that are no
     * longer installed, saves the cleaned list, then draws each entry as an empty slot, an app or
     * a folder with its own touch, click and drag handlers. It runs after every change to the
     * list, so any state held by the old containers is lost.
     */
    void loadHome() {
        iconPackStr = Constants.getIconPackStr(context);
        homeAppsList.clear();
        ArrayHelper arrayHelper = new ArrayHelper(context);
        homeAppsList.addAll(arrayHelper.getArray("home_array_new"));
        appIconsLayReload();

        // This order is the mapping from list index to container: indexes 0 to 9 go to slots 1 to
        // 10, 10 and 11 to slots 11 and 12, and 12 and 13 to slots 14 and 15; the hidden slot is
        // never used. Each list index needs a slot here, so the list should hold at most fourteen
        // entries.
        homeIconsLays = new ArrayList<>();
        homeIconsLays.clear();
        homeIconsLays.add(app_container_1);
        homeIconsLays.add(app_container_2);
        homeIconsLays.add(app_container_3);
        homeIconsLays.add(app_container_4);
        homeIconsLays.add(app_container_5);
        homeIconsLays.add(app_container_6);
        homeIconsLays.add(app_container_7);
        homeIconsLays.add(app_container_8);
        homeIconsLays.add(app_container_9);
        homeIconsLays.add(app_container_10);
        homeIconsLays.add(app_container_11);
        homeIconsLays.add(app_container_12);
        homeIconsLays.add(app_container_14);
        homeIconsLays.add(app_container_15);

        if (Constants.isTab(context)) {
            // On tablets the containers get w / 200 padding, 5 px on a 1080 px wide layout, and a
            // 0.85 scale.
            int padding = (w / 200);

            app_container_1.setScaleX(0.85f);
            app_container_1.setScaleY(0.85f);
            app_container_2.setScaleX(0.85f);
            app_container_2.setScaleY(0.85f);
            app_container_3.setScaleX(0.85f);
            app_container_3.setScaleY(0.85f);
            app_container_4.setScaleX(0.85f);
            app_container_4.setScaleY(0.85f);
            app_container_5.setScaleX(0.85f);
            app_container_5.setScaleY(0.85f);
            app_container_6.setScaleX(0.85f);
            app_container_6.setScaleY(0.85f);
            app_container_7.setScaleX(0.85f);
            app_container_7.setScaleY(0.85f);
            app_container_8.setScaleX(0.85f);
            app_container_8.setScaleY(0.85f);
            app_container_9.setScaleX(0.85f);
            app_container_9.setScaleY(0.85f);
            app_container_10.setScaleX(0.85f);
            app_container_10.setScaleY(0.85f);
            app_container_11.setScaleX(0.85f);
            app_container_11.setScaleY(0.85f);
            app_container_12.setScaleX(0.85f);
            app_container_12.setScaleY(0.85f);
            app_container_14.setScaleX(0.85f);
            app_container_14.setScaleY(0.85f);
            app_container_15.setScaleX(0.85f);
            app_container_15.setScaleY(0.85f);

            app_container_1.setPadding(padding, padding, padding, padding);
            app_container_2.setPadding(padding, padding, padding, padding);
            app_container_3.setPadding(padding, padding, padding, padding);
            app_container_4.setPadding(padding, padding, padding, padding);
            app_container_5.setPadding(padding, padding, padding, padding);
            app_container_6.setPadding(padding, padding, padding, padding);
            app_container_7.setPadding(padding, padding, padding, padding);
            app_container_8.setPadding(padding, padding, padding, padding);
            app_container_9.setPadding(padding, padding, padding, padding);
            app_container_10.setPadding(padding, padding, padding, padding);
            app_container_11.setPadding(padding, padding, padding, padding);
            app_container_12.setPadding(padding, padding, padding, padding);
            app_container_14.setPadding(padding, padding, padding, padding);
            app_container_15.setPadding(padding, padding, padding, padding);
        }

        // Views are removed before the rebuild, so calling loadHome again never stacks icons on
        // top of old ones. An app slot's touch listener consumes every touch, so it is dropped
        // too, or a slot that is now empty or a folder would still launch the old app.
        for (int i = 0; i < homeIconsLays.size(); i++) {
            RelativeLayout app_icon_lay = homeIconsLays.get(i);
            app_icon_lay.clearAnimation();
            app_icon_lay.removeAllViews();
            app_icon_lay.setOnTouchListener(null);
        }
        // Cleanup pass over the saved list. Inside folders, apps that no longer exist or are
        // hidden are removed and the folder list is saved back. A top-level entry whose second
        // field is not an installed package becomes empty, which covers apps that were
        // uninstalled. Every entry is expected to split into at least two fields.
        for (ListIterator<String> iter = homeAppsList.listIterator(); iter.hasNext(); ) {
            String s = iter.next();
            String tempArray[] = s.split("//");
            if (tempArray[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {
                String folderName = tempArray[1];
                ArrayList<String> folderAppsList = new ArrayList<>(arrayHelper.getArray(folderName));
                for (ListIterator<String> iter2 = folderAppsList.listIterator(); iter2.hasNext(); ) {
                    String s2 = iter2.next();
                    String tempArray2[] = s2.split("//");
                    if (!Constants.isPackageExisted(context, tempArray2[1])
                            || Constants.getHiddenAppsList(context).contains(tempArray2[1])) {
                        iter2.remove();
                    }
                }
                arrayHelper.saveArray(folderName, folderAppsList);
            } else if (!Constants.isPackageExisted(context, tempArray[1])) {
                iter.set(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            }
        }
        // Saving here makes the cleanup permanent, so an uninstalled app's slot stays empty on
        // later loads.
        arrayHelper.saveArray("home_array_new", homeAppsList);

        for (int i = 0; i < homeAppsList.size(); i++) {

            String s = homeAppsList.get(i);
            Log.e("home_app_item", s);
            int finalI = i;
            String tempArray[] = s.split("//");

            // An empty slot gets a blank image view so that onDrag can read its position from the
            // first child's id like any other slot. Tapping it offers to add an app or make a
            // folder; a long press starts a drag with TAG_EMPTY names.
            if (tempArray[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                final int finalI1 = i;
                RelativeLayout appContainer = homeIconsLays.get(i);
                ImageView iconImage = new ImageView(context);
                iconImage.setLayoutParams(new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100));
                appContainer.addView(iconImage);
                // The first child's id is the slot's list position; onDrag reads
                // getChildAt(0).getId() to find the swap positions.
                iconImage.setId(i);
                appContainer.setTag("HOME_APPS_STILL_TAG");
                appContainer.setOnDragListener(this);

                appContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEmptyBoxPopup(appContainer, finalI1);
                    }
                });

                appContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                        appContainer.startDrag(null, myShadow,
                                appContainer, 0);
                        appContainer.setVisibility(View.INVISIBLE);
                        // The drag tag tells onDrag how to treat this view when it lands on
                        // another slot; ACTION_DRAG_ENDED puts back the still tag.
                        appContainer.setTag("HOME_APPS_DRAG_TAG");

                        globalPName = Constants.TAG_EMPTY;
                        globalLName = Constants.TAG_EMPTY;
                        dragPosition = finalI1;
                        appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        splitJarvisIcon(context, finalI1);
                        return true;
                    }
                });
            } else if (tempArray[0].equalsIgnoreCase(Constants.TAG_APP)) {
                // An app entry holds the package, the activity class and, for apps in another user
                // profile, a fourth field parsed into a UserHandle for loading the icon and
                // launching.
                String packageName = tempArray[1];
                String className = tempArray[2];

                UserHandle iconUserHandle = null;
                if (tempArray.length > 3) {
                    iconUserHandle = Constants.parseUserHandle(context, tempArray[3]);
                }
                final UserHandle finalUserHandle = iconUserHandle;

                RelativeLayout appContainer = homeIconsLays.get(finalI);

                RoundedImageView iconImage = new RoundedImageView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Constants.appIconSize(context) * w / 100, Constants.appIconSize(context) * w / 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconImage.setLayoutParams(layoutParams);
                iconImage.setOval(true);
                // As with the blank image in empty slots, the icon's id is the list position that
                // onDrag reads.
                iconImage.setId(finalI);

                // Posting the icon load lets the rest of the slot setup finish first instead of
                // waiting on icon decoding.
                new Handler().post(() -> {
                    Constants.loadAppIconAsync(context, packageName, className, iconPackStr, iconImage, finalUserHandle);
                });

                appContainer.addView(iconImage);
                appContainer.setOnDragListener(this);
                appContainer.setTag("HOME_APPS_STILL_TAG");

                // A one-element array lets the runnable created in ACTION_DOWN be read by later
                // events; an anonymous class cannot use a plain local that is reassigned inside
                // it.
                final Runnable[] longPressRunnable = new Runnable[1];
                appContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Touch handling replaces click and long-click for app slots. ACTION_DOWN
                        // records the time and position and schedules the long press 500 ms later;
                        // ACTION_UP within TIME_PRESSED launches the app unless the finger moved;
                        // ACTION_MOVE beyond 25 px and ACTION_CANCEL remove the pending long
                        // press.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            cancelLaunch = false;
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            scaleAnimate(appContainer, 1f, 0.95f, 1f, 0.95f);

                            // touchedNow is set true just above, so this block runs once on every
                            // ACTION_DOWN and then resets the flag.
                            if(touchedNow) {
                                touchedNow = false;

                                longPressRunnable[0] = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The long press records the app for the drag-drop dialog,
                                        // shows the app popup after another 500 ms, splits the
                                        // central icon into a drop target and starts a drag with
                                        // the enlarged shadow. The slot itself is hidden while its
                                        // shadow is dragged.
                                        drag_started = false;

                                        if (getActivity() != null) {
                                            appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                            globalPName = packageName;
                                            globalLName = className;
                                            dragPosition = finalI;

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The popup is placed from the touch-down
                                                    // coordinates, about a second after the finger went
                                                    // down.
                                                    MyPopUpWindow.showPopApp(getActivity(), appContainer, finalI, initialX, initialY, packageName, className, "", true, false, false);

                                                }
                                            }, 500);
                                        }

                                        splitJarvisIcon(context, finalI);
                                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                                        appContainer.startDrag(null, myShadow,
                                                appContainer, 0);
                                        appContainer.setVisibility(View.INVISIBLE);
                                        appContainer.setTag("HOME_APPS_DRAG_TAG");
                                    }
                                };
                                longPressHandler.postDelayed(longPressRunnable[0], 500);
                            }
                            initialY = motionEvent.getRawY();
                            initialX = motionEvent.getRawX();
                        }

                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            touchedNow = false;
                            scaleAnimate(appContainer, 0.95f, 1f, 0.95f, 1f);
                            endtime = System.currentTimeMillis();

                            // Under 600 ms counts as a tap; a finger that moved more than 25 px
                            // (cancelLaunch) launches nothing.
                            if ((endtime - startTime) < TIME_PRESSED) {
                                longPressHandler.removeCallbacks(longPressRunnable[0]);
                                if(!cancelLaunch) {
                                    onResumeAnimationAfterClick = true;
                                    LaunchApp.launcheActivity(context, packageName, className, finalUserHandle, view);
                                }
                            }
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                            float x = motionEvent.getRawX();
                            float y = motionEvent.getRawY();

                            // The finger may move up to 25 px either way on each axis; for a touch
                            // at x = 300, moving to x = 326 cancels both the long press and the
                            // launch.
                            if (x > (initialX + 25) || x < (initialX - 25)) {
                                longPressHandler.removeCallbacks(longPressRunnable[0]);
                                cancelLaunch = true;
                            } else if (y > (initialY + 25) || y < (initialY - 25)) {
                                longPressHandler.removeCallbacks(longPressRunnable[0]);
                                cancelLaunch = true;
                            }

                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            longPressHandler.removeCallbacks(longPressRunnable[0]);
                        }
                        // Returning true for every event keeps the rest of each gesture coming to
                        // this listener and keeps it from reaching the parent's gesture detector.
                        return true;
                    }
                });

                // The badge is added to every app slot hidden, and shown only when notifications
                // are on and the package is in MyNotificationService.notiCountsList. Its tag lets
                // it be found within the slot later.
                ImageView noti_icon = notiIcon();
                noti_icon.setVisibility(View.GONE);
                noti_icon.setTag("home_noti_icon");
                appContainer.addView(noti_icon);
                if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                    if (MyNotificationService.notiCountsList.contains(packageName)) {
                        noti_icon.setVisibility(View.VISIBLE);
                    } else {
                        noti_icon.setVisibility(View.GONE);
                    }
                }

            } else if (tempArray[0].equalsIgnoreCase(Constants.TAG_FOLDER) && tempArray.length > 1) {
                // A folder slot shows up to four app icons in a FlowLayout, or a tinted folder
                // image when the folder is empty. Tapping it opens FolderFragment for that folder
                // in the activity's folder container, records the slot and preview for the way
                // back and zooms the home view toward it. A long press drags the folder with the
                // folder tags.
                RelativeLayout appContainer = homeIconsLays.get(finalI);
                FlowLayout flowLayout = new FlowLayout(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                flowLayout.setLayoutParams(layoutParams);
                appContainer.addView(flowLayout);
                flowLayout.setPadding(w / 100, w / 100, w / 100, w / 100);

                appContainer.setTag(Constants.FOLDER_TAG_STILL);
                appContainer.setOnDragListener(this);

                // Folder containers take their list position as their own id, and onDrag uses
                // v.getId() as the position when something is dropped on a folder.
                appContainer.setId(finalI);
                String folderName = tempArray[1];
                appContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FolderFragment folderFragment = FolderFragment.newInstance(folderName);
                        if (getActivity() != null && isAdded() && context != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.folder_container, folderFragment).addToBackStack(null).commit();
                            globalV = appContainer;
                            globalFLowLay = flowLayout;
                            // A zoom of 30 blows the folder up far beyond the screen, so the
                            // opening folder appears to come out of it; the preview is hidden
                            // during the zoom and faded back on zoom out.
                            folderZoomInEffect(swipeCatcher, appContainer, true, flowLayout, 30);
                        }

                    }
                });

                appContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                        appContainer.startDrag(null, myShadow,
                                appContainer, 0);
                        appContainer.setVisibility(View.INVISIBLE);
                        appContainer.setTag(Constants.FOLDER_TAG_DRAG);

                        appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        splitJarvisIcon(context, finalI);
                        globalPName = Constants.TAG_FOLDER;
                        dragPosition = finalI;
                        return true;
                    }
                });

                // A copy is taken so the preview loop works on a list separate from the stored
                // one.
                ArrayList<String> folderList = new ArrayList<>(arrayHelper.getArray(folderName));
                if (folderList.isEmpty()) {
                    ImageView iconImage = new ImageView(context);
                    iconImage.setLayoutParams(new FrameLayout.LayoutParams(w * 11 / 100, w * 11 / 100));
                    iconImage.setImageResource(R.drawable.folder_gpt);
                    iconImage.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                    iconImage.setAlpha(0.8f);
                    flowLayout.addView(iconImage);
                } else {
                    for (int j = 0; j < folderList.size(); j++) {

                        String s2 = folderList.get(j);

                        String tempArray2[] = s2.split("//");

                        if (tempArray2.length > 1) {
                            if (tempArray2[0].equalsIgnoreCase(Constants.TAG_APP)) {
                                if (tempArray2.length > 2) {

                                    String packageName = tempArray2[1];
                                    String className = tempArray2[2];
                                    UserHandle iconUserHandle = null;

                                    if (tempArray2.length > 3) {
                                        Log.e("folder_item", s2);
                                        iconUserHandle = Constants.parseUserHandle(context, tempArray2[3]);
                                    }

                                    ShapeableImageView appIcon = new ShapeableImageView(context);
                                    // Each preview icon is 5 percent of w with 3 px margins; on a
                                    // 1080 px screen that is 60 px per icon with margins, and two
                                    // of them fill the 120 px left inside the 140 px preview after
                                    // its 10 px padding, giving a two-by-two grid.
                                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                    layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    layoutParams2.setMargins(3, 3, 3, 3);
                                    appIcon.setLayoutParams(layoutParams2);

                                    final Handler handler = new Handler();
                                    final UserHandle finalUserHandle1 = iconUserHandle;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isAdded() && context != null) {
                                                Constants.loadAppIconAsync(context, packageName, className, HomeFragment.this.iconPackStr, appIcon, finalUserHandle1);
                                            }
                                        }
                                    });
                                    flowLayout.addView(appIcon);
                                    appIcon.setShapeAppearanceModel(
                                            appIcon.getShapeAppearanceModel()
                                                    .toBuilder()
                                                    .setAllCornerSizes(w * 2 / 100)
                                                    .build()
                                    );
                                }
                                // The count check comes after an icon is added, so the loop ends
                                // once four previews are shown and later folder entries are
                                // skipped.
                                if (flowLayout.getChildCount() == 4) {
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            // Every slot that has a list entry ends at the user's home icon scale.
            RelativeLayout app_icon_lay = homeIconsLays.get(i);
            app_icon_lay.setScaleX(Constants.homeIconsSize(context));
            app_icon_lay.setScaleY(Constants.homeIconsSize(context));
        }

    }

    /**
     * Puts the all-apps fragment into the all-apps container.
     */
    void loadingFragments()
    {
        redoAllApps(new AllAppsFragment(), "all_apps_frag");
    }
    /**
     * Stores the context used throughout the fragment and sets w and h. Orientation 2 is
     * Configuration.ORIENTATION_LANDSCAPE; in landscape the two sides are swapped, so w and h keep
     * their portrait values and every percentage-based size comes out as in portrait.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        if (getResources().getConfiguration().orientation == 2) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

    }
    /**
     * Registers the three local broadcast receivers and prepares shared objects before any view
     * exists. It uses the context stored in onAttach, and homeAppsList, longPressHandler and
     * arrayHelper must exist before fillWithEmpty and loadHome use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons,
                new IntentFilter("load_home_icons"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadHomeTopContainer,
                new IntentFilter("relog_home_top"));
        LocalBroadcastManager.getInstance(context).registerReceiver(load_zoom_in_calendar,
                new IntentFilter("load_zoom_in_calendar"));

        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        homeAppsList = new ArrayList<>();
        longPressHandler = new Handler();
        arrayHelper = new ArrayHelper(context);
        fillWithEmpty();
    }

    /**
     * The order matters: views are bound first, then the slot containers are created and the fixed
     * layout params, theme and all-apps fragment are applied, then the listeners are attached, and
     * loadHome fills the slots last, replacing the containers made earlier with fresh ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_frag, container, false);

        findViewByIds(view);

        appIconsLayReload();

        settingsLayoutParams();

        /* Theme related */
        applyTheme();


        loadingFragments();


        /* *************************** Listeners and other important stuffs ***************************** */


        jarvis_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // check if there is a popupwindow showing then close it, and return from this.
                if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                    MyPopUpWindow.popupWindowApp.dismiss();
                    return;
                }


                // Past the popup check, the tap collapses the slots, counts toward the
                // interstitial and opens the voice assistant; onResume brings the slots back when
                // the assistant's showing flag is set.
                appIconGoAwayComeBack(false);


                if (getActivity() != null) {
                    if (!Constants.isItemPurchased(context)) {
                        incrementAdCounter(getActivity());
                    }
                }


                startActivity(new Intent(context, JarvisVoiceAssist.class));

            }
        });


        // A long press on the central icon turns on DIY mode for item 0 and broadcasts its start.
        jarvis_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 0;
                MyBroadcast.start_diy_mode(context);

                return true;
            }
        });

        // The four utility buttons share one touch pattern: they grow to 1.2 on touch down and
        // shrink back on release or cancel. A release outside the view's bounds does nothing, and
        // a release while the app popup is open only closes it. This button opens the feed: it
        // zooms the home view 2.8 times toward the central icon, hides the swipe catcher after 600
        // ms and loads FeedWrapper into the fragments container.
        util_icon_3.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    // getX and getY are relative to the view, so a value below 0 or past the width
                    // or height means the finger was lifted outside it.
                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    folderZoomInEffect(swipeCatcher, jarvis_icon, true, null, 2.8f);


                    // The 600 ms delay lets the 350 ms zoom finish before the swipe catcher
                    // disappears behind the feed.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeCatcher.setVisibility(View.GONE);
                        }
                    }, 600);


                    redoFeedWrapper(new FeedWrapper(), "feed_wrapper");

                    Constants.utilSoundEffect(context);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });

        // Opens the media screen and plays the music enter animation on the home slots.
        util_icon_4.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    Constants.clickSoundEffect(context);
                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }


                    startActivity(new Intent(context, MediaWidgetActivity.class));
                    enterExitMusicActivity(context, true);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;

                default:
                    return false;
            }

        });


        // FLASH TORCH LIGHT UTILS.
        util_icon_1.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }

                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }


                    // Only taps that pass the checks above reach the torch toggle.
                    flashLightOnOff();

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });


        // Opens the dialer: collapses the slots, flips the central icon and starts DialerActivity
        // with a fade transition. onResume brings the slots back when the dialer's showing flag is
        // set.
        util_icon_2.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }


                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    Constants.utilSoundEffect(context);

                    appIconGoAwayComeBack(false);

                    flipArcToCallBUtton(jarvis_icon);

                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }
                    context.startActivity(new Intent(context, DialerActivity.class));


                    // overridePendingTransition applies only right after startActivity from an
                    // Activity context, hence the check and its position.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });


        /* Drag top layout behaviours. */

        dragTopLayout.closeTopView(true);
        // The top panel starts closed. When it expands, the search field gets focus, recent
        // searches are reloaded and faded in, and a synthetic tap is sent to the field 200 ms
        // later; when it collapses, the text is cleared and the recents hidden.
        dragTopLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onSliding(float ratio) {
                float offset = (1 - ratio) * 1.00f;
                int alpha = (int) offset * 1;
                Log.d("sliding", alpha + "");
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {

                if (panelState == DragTopLayout.PanelState.EXPANDED) {
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.requestFocus();
                        Constants.reloadRecentFrag(context);
                        Constants.sendMessageGlobalSearch(context);
                        if (RecentSearchFragment.mainlay != null) {
                            RecentSearchFragment.mainlay.animate().alpha(1f).setDuration(300);
                        }

                        // Simulate a tap on the search field after the panel has opened.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        long downTime = SystemClock.uptimeMillis();
                                        long eventTime = SystemClock.uptimeMillis();
                                        int metaState = 0;
                                        MotionEvent motionEvent = MotionEvent.obtain(
                                                downTime,
                                                eventTime,
                                                MotionEvent.ACTION_DOWN,
                                                0,
                                                0,
                                                metaState
                                        );
                                        // The events are at (0, 0) in the field's own coordinates,
                                        // so the field handles the down and up pair as a tap on
                                        // itself, which brings up its keyboard without the user
                                        // touching it.
                                        GlobalSearchFrag.search_edit.dispatchTouchEvent(motionEvent);
                                        motionEvent = MotionEvent.obtain(
                                                downTime,
                                                eventTime,
                                                MotionEvent.ACTION_UP,
                                                0,
                                                0,
                                                metaState
                                        );
                                        GlobalSearchFrag.search_edit.dispatchTouchEvent(motionEvent);
                                    }
                                },
                                200);
                    }
                } else if (panelState == DragTopLayout.PanelState.COLLAPSED) {
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.setText("");
                    }
                    if (RecentSearchFragment.mainlay != null) {
                        RecentSearchFragment.mainlay.setAlpha(0f);
                    }
                }

            }


        });


        bottom_container.setOnDragListener(this);

        split_settings_icon.setOnDragListener(this);
        // onDrag matches this exact tag to open the drag-drop dialog with dragPosition, globalPName
        // and globalLName.
        split_settings_icon.setTag("HOME_GLOW_DROP");


        musicIcon.setPadding((w * 3) / 100, (w * 3) / 100, (w * 3) / 100, (w * 3) / 100);
        musicIcon.setImageResource(R.drawable.util_music);
        musicIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


        // Called only to set Constants.isPhoneSilent from the current ringer mode.
        getRingerModeString();


        // The all-apps content starts 10 percent of h below its place and is moved up as the
        // bottom panel opens. With h = 2340 it starts 234 px down, is 117 px down at half open and
        // in place when fully open. The outer arrows slide apart by up to half of w and turn 90
        // degrees in opposite directions while the middle arrow fades out.
        all_apps_fragment_container.setTranslationY((h * 10) / 100);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                float factor = 1.0f - slideOffset;
                float transY = ((h * 10) / 100) * factor;
                all_apps_fragment_container.setTranslationY(transY);

                float transX, transX1;
                transX = ((w * 50) / 100) * slideOffset;
                transX1 = ((w * 50) / 100) * slideOffset;

                bottom_arrow_1.setTranslationX(-transX);
                bottom_arrow_3.setTranslationX(transX1);

                float rotation, rotation1;
                rotation = 90.00f * slideOffset;
                rotation1 = 90.00f * slideOffset;


                bottom_arrow_1.setRotation(rotation);
                bottom_arrow_3.setRotation(-rotation1);

                bottom_arrow_2.setAlpha(factor);

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });


        // Tapping the search strip opens the top search panel.
        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragTopLayout.openTopView(true);
                Constants.clickSoundEffect(context);
            }
        });


        // Tapping the title opens settings and raises the flag for the return animation in
        // onResume.
        jarvis_text_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResumeAnimationAfterClick = true;
                Constants.clickSoundEffect(context);
                startActivity(new Intent(context, SettingsPage.class));
            }
        });


        // One gesture detector serves both the main layout and the bottom container, so taps,
        // double taps and long presses on either reach the same handlers.
        GestureSwipeListenerApps gestureSwipeListenerApps = new GestureSwipeListenerApps(HomeFragment.this);
        final GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListenerApps);


        // Bottom layout will be used to detect swipe events.
        maha_main_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true keeps the rest of each touch sequence coming to this view, which
                // the detector needs in order to recognise double taps and long presses.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        // loadHome runs after the listeners are set up and rebuilds the slot containers made by
        // the earlier appIconsLayReload.
        loadHome();
        loadGlobalSearchFragment();


        redoTopContainer(new HomeViewPagerFragment(), "home_top_container");

        startEndPulseEffect(context);


        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                    }
                },
                2000);

        setJarvisTextString(context);

        if (!Constants.isItemPurchased(context)) {
            showSettingsShowcaseAndOpen();
        }


        return view;
    }

    /**
     * Handles drag events for every slot, the bottom container and the split settings icon. The
     * local state is the container whose drag started, passed as startDrag's third argument. Tags
     * are compared with ==, which holds because they are set and compared with the same literals
     * and constants; a tag built at run time would not match. Entering and leaving a slot play
     * swap or zoom previews, a drop rewrites the saved list and reloads, and the end of a drag
     * restores the views.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {

        final View draggedView = (View) event.getLocalState();
        final ViewGroup owner = (ViewGroup) draggedView;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started", "------");
                break;

            case DragEvent.ACTION_DRAG_ENTERED:

                if (v.getTag() == "HOME_GLOW_DROP") {
                    draggedView.getTag();
                }

                // A slot dragged over another slot makes that slot slide into the dragged slot's
                // place as a preview of the swap.
                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        gotoDraggedViewLocation(draggedView, draggedView, v);
                    }

                }
                // An app dragged over a folder enlarges the folder to 1.3 to show it will take the
                // app; a folder dragged over it previews a swap instead.
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleZoomAnimate(v, 1.3f, 1.3f);

                    }


                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(draggedView, draggedView, v);

                    }
                }


                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(draggedView, draggedView, v);

                    }

                }

                break;

            case DragEvent.ACTION_DRAG_EXITED:

                // Leaving a slot undoes the preview started when the drag entered it.
                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        comeBackToStillView(draggedView, draggedView, v);
                    }

                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleNormalAnimate(v, 1.3f, 1.3f);
                    }

                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(draggedView, draggedView, v);
                    }
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(draggedView, draggedView, v);
                    }
                }

                break;

            case DragEvent.ACTION_DROP:

                // Resetting the origin lets the next drag record its own starting point.
                orignalPointX = 0;
                orignalPointY = 0;

                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    // A slot dropped on an app or empty slot: both positions come from the first
                    // child's id, and swapping the two list entries then reloading makes the items
                    // trade places. Dropping the item at position 2 on position 7 swaps entries 2
                    // and 7.
                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {


                        int fromPosition = owner.getChildAt(0).getId();
                        int toPosition = ((ViewGroup) v).getChildAt(0).getId();
                        Collections.swap(homeAppsList, toPosition, fromPosition);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();

                    }

                    // A folder dropped on an app or empty slot: the folder container's id is its
                    // position, so the swap uses it together with the target's child id.
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        int fromPosition = ((ViewGroup) v).getChildAt(0).getId();
                        int toPosition = draggedView.getId();
                        Collections.swap(homeAppsList, fromPosition, toPosition);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();

                    }

                }


                // Dropping on the split settings icon opens the drag-drop dialog for the
                // remembered item and position.
                if (v.getTag() == "HOME_GLOW_DROP") {

                    MyPopUpWindow.showDragDropDialog(getActivity(), dragPosition, globalPName, globalLName);

                }


                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    // A slot dropped on a folder: its entry is appended to the folder's list
                    // unless it is empty, and its own slot is cleared, so an app moves into the
                    // folder while an empty slot adds nothing.
                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        int fromPosition = owner.getChildAt(0).getId();


                        ArrayList<String> list = arrayHelper.getArray("home_array_new");


                        String initItemDrag = list.get(fromPosition);


                        int initPositionDrag = v.getId();


                        String initItemStill = list.get(initPositionDrag);

                        String[] stringStill = initItemStill.split("//");
                        String tag = stringStill[0];


                        // Dropping an app on a folder moves it into that folder's list.
                        if (tag.equalsIgnoreCase(Constants.TAG_FOLDER)) {

                            String name = stringStill[1];

                            ArrayList<String> inside = arrayHelper.getArray(name);


                            String[] checkingsplits = initItemDrag.split("//");

                            if (checkingsplits.length > 1 && !checkingsplits[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                                inside.add(initItemDrag);
                                arrayHelper.saveArray(name, inside);
                            }

                        }

                        list.set(fromPosition, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);

                        arrayHelper.saveArray("home_array_new", list);
                        loadHome();

                    }


                    // Folder onto folder: the two list entries are swapped by the containers' ids,
                    // and the in-memory list is refreshed before saving and reloading.
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        ArrayHelper arrayHelperLocal = new ArrayHelper(context);


                        ArrayList<String> list = arrayHelperLocal.getArray("home_array_new");


                        Collections.swap(list, v.getId(), draggedView.getId());


                        homeAppsList.clear();
                        homeAppsList.addAll(list);

                        arrayHelperLocal.saveArray("home_array_new", list);
                        loadHome();

                    }

                }


                break;

            // The first location of a drag becomes its origin. Once the drag moves more than 4
            // percent of w from it on either axis, 43 px on a 1080 px screen, the app popup opened
            // by the long press is hidden.
            case DragEvent.ACTION_DRAG_LOCATION:


                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }

                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                int deadZone = (w * 4) / 100;

                float effectiveOriginalX = orignalPointX;
                float effectiveOriginalY = orignalPointY;

                // Hide the popup once the drag has moved beyond a small dead zone.
                if (event.getX() > (effectiveOriginalX + deadZone) || event.getX() < (effectiveOriginalX - deadZone) || event.getY() > (effectiveOriginalY + deadZone) || event.getY() < (effectiveOriginalY - deadZone)) {

                    MyPopUpWindow.hidePopUpView();

                }


                break;
            // Runs on every view that accepted the drag. The split icon is closed, and after a
            // post the dragged slot becomes visible again with its still tag, so a drag that lands
            // nowhere leaves the slot as it was.
            case DragEvent.ACTION_DRAG_ENDED:

                orignalPointX = 0;
                orignalPointY = 0;

                jarvisIconBackNormal();


                View dropped = (View) event.getLocalState();
                if (dropped != null && owner != null && draggedView != null) {
                    dropped.post(() -> {
                        draggedView.setVisibility(View.VISIBLE);

                        // The container's tag tells an app or empty slot from a folder, so each
                        // gets back its own still tag.
                        if (owner.getTag() == "HOME_APPS_DRAG_TAG") {
                            draggedView.setTag("HOME_APPS_STILL_TAG");
                        } else {
                            if (owner.getTag() == Constants.FOLDER_TAG_DRAG) {
                                draggedView.setTag(Constants.FOLDER_TAG_STILL);

                            }
                        }
                    });
                } else {
                    Log.w("onDrag", "Dropped view or draggedView was null at drag end.");
                }


                break;
            default:
                break;
        }


        // Returning true, including for ACTION_DRAG_STARTED, makes every registered view accept
        // the drag and receive its later events.
        return true;
    }


    /**
     * Brings the slots back after the assistant or dialer, plays the chosen return animation once
     * after an app or settings was launched from here, and shows the clock and battery dialog when
     * another screen has asked for it.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Clearing the flags first means the icons are restored once per return from the assistant
        // or the dialer.
        if (JarvisVoiceAssist.JARVIS_ASSIST_SHOWING || DialerActivity.DIALER_SHOWING) {
            JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
            DialerActivity.DIALER_SHOWING = false;
            appIconGoAwayComeBack(false);
        }


        if (onResumeAnimationAfterClick) {

            onResumeAnimationAfterClick = false;

            // Values 1 to 5 pick one of the homePageAnimation methods; any other value plays
            // nothing.
            int animNumber = Constants.whichReturnAnimation(context);

            if (animNumber == 1) {
                homePageAnimation1(context);
            } else if (animNumber == 2) {
                homePageAnimation2();
            } else if (animNumber == 3) {
                homePageAnimation3(context);
            } else if (animNumber == 4) {
                homePageAnimation4(context);
            } else if (animNumber == 5) {
                homePageAnimation5(context);
            }
        }


        if (Constants.showClockBatteryAnimDialog) {
            Constants.showClockBatteryAnimDialog = false;
            showClockBatteryAnimDialog(context);
        }

    }


    /**
     * The camera service is fetched once the view exists; flashLightOnOff fetches it itself when
     * this is still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }


    /**
     * Each redo method replaces its container's child fragment by tag, guarded by isAdded since
     * child fragment transactions need an attached fragment. They commit with
     * commitAllowingStateLoss, so a call after state is saved does not throw but may be lost on
     * restore.
     */
    void redoAllApps(Fragment frag, String tag) {
        if (isAdded() && context != null) {
            allAppsTransaction = getChildFragmentManager().beginTransaction();
            allAppsTransaction.replace(R.id.all_apps_fragment_container, frag, tag);
            allAppsTransaction.commitAllowingStateLoss();
        }
    }

    //Redo FragmentsContainer
    void redoFeedWrapper(Fragment fragment, String fragID) {
        if (isAdded() && context != null) {
            // The old views are removed by hand before the new fragment is added, and the
            // container is made visible in case it was hidden.
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            feedWrapperTransaction = getChildFragmentManager().beginTransaction();
            feedWrapperTransaction.replace(R.id.fragments_container, fragment, fragID);
            feedWrapperTransaction.commitAllowingStateLoss();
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

    void redoZoomInCalendar(Fragment fragment, String fragID) {
        if (isAdded() && context != null) {
            fragmentsContainer.removeAllViews();
            fragmentsContainer.setVisibility(View.VISIBLE);
            zoomInCalendarTransaction = getChildFragmentManager().beginTransaction();
            zoomInCalendarTransaction.replace(R.id.fragments_container, fragment, fragID);
            zoomInCalendarTransaction.commitAllowingStateLoss();
        }
    }

    void scaleAnimate(View view, float from, float to, float x, float y) {
    }

    void scaleNormalAnimate(View view, float fromX, float fromY) {
        // Both axes end at 1, scaling about the view's centre.
        scaleAnimation = new ScaleAnimation(fromX, 1f, fromY, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Enlarges a view about its centre over 300 ms; fillAfter keeps it enlarged until
     * scaleNormalAnimate or a reload replaces the animation.
     */
    void scaleZoomAnimate(View view, float toX, float toY) {
        scaleAnimation = new ScaleAnimation(1f, toX, 1f, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }


    /**
     * Sets the fixed size and position of the central pieces, lines, utility icons, panels,
     * arrows, split icon and settings button, all as percentages of w or h. It runs once in
     * onCreateView, before applyTheme and loadHome.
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

        // These params go to search_text, a bottom-centred strip lifted by 1% of h.
        RelativeLayout.LayoutParams search_text_params =
                new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        search_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        search_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_text_params.setMargins(0, 0, 0, h/100);
        search_text.setLayoutParams(search_text_params);

        //Jarvis text param
        RelativeLayout.LayoutParams jarvis_text_params =
                new RelativeLayout.LayoutParams(w * 30/100, h * 4/100);
        jarvis_text_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        jarvis_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jarvis_text_params.setMargins(0, h/100, 0, 0);
        jarvis_text_lay.setLayoutParams(jarvis_text_params);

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

        // Utility icons are 3 percentage points smaller than the app slots; with an app icon size
        // of 15 on a 1080 px screen they are 129 px square.
        RelativeLayout.LayoutParams util_icon_1_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        util_icon_1_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        util_icon_1_params.setMargins(w*2/100,h*8/100,0,0);
        util_icon_1.setLayoutParams(util_icon_1_params);

        RelativeLayout.LayoutParams util_icon_2_params =
                new RelativeLayout.LayoutParams((Constants.appIconSize(context)-3)*w/100, (Constants.appIconSize(context)-3)*w/100);
        util_icon_2_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The two inner utility icons sit on each side of the centre anchor with a gap of 14
        // percent of w; the outer two sit in the top corners, 8 percent of h down.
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
        // The bottom panel shows a strip 7 percent of h tall when collapsed, and only drag_layout
        // starts a drag of it.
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
        // The glow backdrop uses the accent colour at factor 1; flashLightOnOff tints it again on
        // every toggle.
        jarvis_glow_back.getBackground().setColorFilter(Constants.manipulateColor(Constants.getColor2(context), 1f), PorterDuff.Mode.MULTIPLY);

        RelativeLayout.LayoutParams jarvis_split_lay_params =
                new RelativeLayout.LayoutParams(w*45/100, w*45/100);
        jarvis_split_lay_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jarvis_split_lay.setLayoutParams(jarvis_split_lay_params);

        //Split jarvis icons
        RelativeLayout.LayoutParams split1Params =
                new RelativeLayout.LayoutParams(w*15/100, w*15/100);
        // The four quarters are placed around split_center, one in each corner, so together they
        // rebuild the whole icon.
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
        // The button shrinks to 0.8 over 200 ms, and the settings page opens only after the
        // shrink's end action has started it growing back.
        settings_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings_2.animate().scaleX(0.8f).setDuration(200);
                settings_2.animate().scaleY(0.8f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        settings_2.animate().scaleX(1).setDuration(200);
                        settings_2.animate().scaleY(1).setDuration(200);
                        startActivity(new Intent(context, SettingsPage.class));
                    }
                }).setDuration(200);
            }
        });
    }


    /**
     * Splits the central icon into four quarter images that form the drop zone during a drag. Only
     * bitmap drawables are split; with any other drawable the icon is left as it is. Cropping runs
     * on a new thread and the results are posted to the main thread, where they are tinted,
     * animated apart and turned toward the side of the dragged slot.
     */
    void splitJarvisIcon(Context context, int drop_target_position) {
        Drawable drawable = jarvis_icon.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        new Thread(() -> {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.getWidth() <= 0) {
                return;
            }

            // For a 300 x 300 bitmap each quarter is 150 x 150; with an odd size such as 301 the
            // halves are 150, so the last row and column of pixels are left out.
            int halfW = bitmap.getWidth() / 2;
            int halfH = bitmap.getHeight() / 2;

            Bitmap topLeft = Bitmap.createBitmap(bitmap, 0, 0, halfW, halfH);
            Bitmap topRight = Bitmap.createBitmap(bitmap, halfW, 0, halfW, halfH);
            Bitmap bottomLeft = Bitmap.createBitmap(bitmap, 0, halfH, halfW, halfH);
            Bitmap bottomRight = Bitmap.createBitmap(bitmap, halfW, halfH, halfW, halfH);

            new Handler(Looper.getMainLooper()).post(() -> {
                split_1.setImageBitmap(topLeft);
                split_2.setImageBitmap(topRight);
                split_3.setImageBitmap(bottomLeft);
                split_4.setImageBitmap(bottomRight);

                applyColorFilter(split_1, Constants.getColorJarvis(context));
                applyColorFilter(split_2, Constants.getColorJarvis(context));
                applyColorFilter(split_3, Constants.getColorJarvis(context));
                applyColorFilter(split_4, Constants.getColorJarvis(context));
                applyColorFilter(split_back_glow, Constants.getColor2(context));

                float rotate;
                // Positions 0 to 4 and 10 to 11 are the left arc and the two bottom-left slots in
                // loadHome's mapping, so the group turns -90 degrees for them and 90 degrees for
                // the rest.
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
     * Swaps the whole icon for the four quarters, moves each quarter 7 percent of w outward
     * diagonally, 75 px on a 1080 px screen, then rotates the group and fades in the settings icon
     * at its centre, the drop target that opens the drag-drop dialog. The lines and circle fade
     * out, the glow fades in and a slow circle starts turning behind.
     */
    void spltAnimateJarvisIcon(Context context, float rotate) {
        jarvis_icon.setVisibility(View.GONE);
        jarvis_split_lay.setVisibility(View.VISIBLE);
        split_settings_icon.setAlpha(0);

        rotate_circle.setAlpha(0);

        split_settings_icon.getDrawable()
                .setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);

        split_back_glow.setAlpha(0);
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
                        // The drag-and-drop hint shows in the title for two seconds once the
                        // quarters have opened.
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
        // The rotation loaded from the resource is given a 10-second linear duration;
        // jarvisIconBackNormal stops it with clearAnimation.
        rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        rotation.setFillAfter(false);
        rotation.setDuration(10000);
        rotation.setInterpolator(new LinearInterpolator());
        rotate_circle.startAnimation(rotation);
        rotate_circle.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Gesture handling for the home background: a single confirmed tap hides the app popup, a
     * double tap locks the screen, a long press opens settings, and flings are left unhandled.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        /**
         * The long press goes through this weak reference and checks isAdded, so it does nothing
         * once the fragment has left its activity.
         */
        private final WeakReference<HomeFragment> fragmentRef;

        public GestureSwipeListenerApps(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyPopUpWindow.hidePopUpView();
            return true;
        }

        /**
         * Returning true from onDown marks the gesture as handled from its first event.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap calls the fragment's lock, which needs the accessibility service or
            // prompts the user to enable it.
            lock();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivity(new Intent(fragment.requireContext(), SettingsPage.class));
            } else {
                Log.w("GestureSwipe", "Fragment not attached. Skipping startActivity.");
            }

        }
    }
}
