package zennotec.launcher.jarvis;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.UserHandle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

/**
 * Most views are static so other classes can reach them through the class. Each findViewByIds call
 * overwrites them with the views of the newest layout.
 */
public class HomeFragment extends Fragment implements View.OnDragListener
{
public static FrameLayout top_container, fragmentsContainer;
public static RelativeLayout util_icon_1;
/**
 * Width used to scale the split icon's corner radii; must be set before findViewByIds.
 */
public static int w;

public static RelativeLayout app_center_hori, jarvis_glow_back, jarvis_text_lay, maha_main_lay;
RelativeLayout jarvis_split_lay;
RelativeLayout top_drag_view, drag_layout, drag_bottom_lay, all_apps_fragment_container;

public static RelativeLayout  line_center_left, app_icons_lay, line_bottom, bottom_container, top_line, line_center_vertical, apps_circle;
private static RelativeLayout pulse_lay;
public static ImageView musicIcon, bottom_arrow_1, bottom_arrow_2, bottom_arrow_3, jarvis_ring, sounds_big_view, settings_icon_jarvis;
private static ImageView settings_2;
ImageView rotate_circle, point_center, split_back_glow;
ImageView flashLightIcon, split_settings_icon;
String iconPackStr = "";
AudioManager audio_mngr;
ShapeableImageView split_1, split_2, split_3, split_4;
ImageView dialer_icon, news_icon;

public static ConstraintLayout ui_box;
TextView split_center;
public static ShapeableImageView jarvis_icon;
public static TextView search_text, jarvis_settings_text;
Context context;
public static SwipeCatcher swipeCatcher;

public static RelativeLayout util_icon_2, util_icon_3, util_icon_4;

public static DragTopLayout dragTopLayout;
public static SlidingUpPanelLayout sliding_layout;

Animation rotation, translateAnimation;


/**
 * Needs findViewByIds and context to have run first; every view used here is dereferenced without
 * a null check.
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

    // MULTIPLY tints per channel: white parts of the drawable take color2 exactly, black parts
    // stay black.
    apps_circle.getBackground().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    line_bottom.getBackground().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    settings_2.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
    top_line.getBackground().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

    // Tinted before being hidden so it already has the theme color if it is shown again.
    settings_icon_jarvis.getDrawable().setColorFilter( Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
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

    // These white colors replace the search_text color set above; the theme color is carried by
    // the glow added next.
    jarvis_settings_text.setTextColor(Color.WHITE);
    search_text.setTextColor(Color.WHITE);

    Constants.addGlowToText(context, jarvis_settings_text, Constants.getColor2(context));
    Constants.addGlowToText(context, search_text, Constants.getColor2(context));

    // One full turn every 12000 ms with a linear interpolator is a steady 30 degrees per second,
    // repeated without end.
    ObjectAnimator animator = ObjectAnimator.ofFloat(jarvis_ring, "rotation",  0f, 360f);
    animator.setDuration(12000);
    animator.setInterpolator(new LinearInterpolator());
    animator.setRepeatCount(ObjectAnimator.INFINITE);
    animator.start();

    jarvis_ring.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    Paint glowPaint = new Paint();
    glowPaint.setAntiAlias(true);
    glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER)); // Adjust glow radius as needed
    // SRC_ATOP paints color2 only where the ring image is opaque, so the ring keeps its shape and
    // takes the theme color.
    jarvis_ring.setColorFilter(Constants.getColor2(context), PorterDuff.Mode.SRC_ATOP); // Adjust color as needed

}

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
    // Starts hidden; jarvisIconBackNormal hides it again once the pieces have returned.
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

    // Each radius is getJarvisSize * w / 250 in integer math, multiplied first so small sizes
    // don't truncate to 0. Example: size 50 and w 1080 give 216. w must be set before this runs;
    // at 0 every corner is square.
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

Drawable getDummyJarvisIcon() {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.OVAL);
    gd.setColor(Color.WHITE);
    return gd;
}

/**
 * Same oval in black.
 */
Drawable getDummyIcon2() {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.OVAL);
    gd.setColor(Color.BLACK);
    return gd;
}

void jarvisIconBackNormal() {

    // View.animate() returns one animator per view, so the separate translationX and translationY
    // calls below merge into a single 300 ms move back to zero offset.
    jarvis_split_lay.animate().rotation(0).setDuration(300);

    split_1.animate().translationX(0).setDuration(300);
    split_1.animate().translationY(0).setDuration(300);

    split_2.animate().translationX(0).setDuration(300);
    split_2.animate().translationY(0).setDuration(300);

    split_3.animate().translationX(0).setDuration(300);
    split_3.animate().translationY(0).setDuration(300);

    split_4.animate().translationX(0).setDuration(300);
    // All four pieces share the 300 ms duration, so this end action runs when the split has fully
    // closed. Only then is the whole icon shown again and the split layout hidden.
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

    // clearAnimation stops only an Animation started with startAnimation; the 100 ms alpha fade is
    // a property animation and still completes.
    rotate_circle.animate().alpha(0).setDuration(100);
    rotate_circle.clearAnimation();
}

void homePageAnimation5(Context context) {

    // bottom_container is assigned in findViewByIds. Until then the views are absent and nothing
    // is animated.
    if(bottom_container == null)
        return;
    
    // Each container gets its own controller loaded from the same resource.
    // scheduleLayoutAnimation plays it on the next layout pass.
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
    app_icons_lay.setLayoutAnimation(controller);
    app_icons_lay.scheduleLayoutAnimation();

    controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
    bottom_container.setLayoutAnimation(controller);
    bottom_container.scheduleLayoutAnimation();

    // The widget's layout is static and stays null until that widget has been built, so it is
    // animated only when present.
    if(TimeWeatherWidget.mainLay != null)
    {
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_3);
        TimeWeatherWidget.mainLay.setLayoutAnimation(controller);
        TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
    }

}

/**
 * Draws view2 starting at view1's on-screen spot and slides it back to its own place in 200 ms.
 * The targetView position cancels out of the difference. Example: view1 at (300,500), view2 at
 * (100,200) gives a start offset of (200,300).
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
    translateAnimation.setFillAfter(true);

    view2.startAnimation(translateAnimation);
}

/**
 * Reverse of comeBackToStillView: view2 slides from its place to view1's. TranslateAnimation moves
 * only the drawing, so fillAfter leaves it shown at view1 while its layout position and touch area
 * stay where they were.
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

void loadHomeIcon(String pkgName, String className, RoundedImageView seperateIcon, UserHandle userHandle)
{
    // The icon load needs a live context. Calls arriving while the fragment is detached are
    // dropped and the image view keeps its current image.
    if(!isAdded() || context == null)
        return;

    Constants.loadAppIconAsync(context, pkgName, className, iconPackStr, seperateIcon , userHandle);
}

void loadGlobalSearchFragment()
{
    // Clears the container before the replace so no stale views sit beside the new search
    // fragment.
    top_drag_view.removeAllViews();
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.top_drag_view, new GlobalSearchFrag(), "top_view");
    // Commits even after state has been saved instead of throwing. The transaction may then be
    // lost if the fragment state is restored.
    fragmentTransaction.commitAllowingStateLoss();
}

/**
 * A missing package throws NameNotFoundException and maps to false. On Android 11 and later, a
 * package hidden by package visibility rules reports false too.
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
 * audio_mngr must be assigned before this is called. Besides returning the label, this updates
 * Constants.isPhoneSilent. It is true only for silent mode.
 */
protected String getRingerModeString() {
    int ringerMode = audio_mngr.getRingerMode();
    String info = "";

    // A mode outside these three returns an empty string and leaves isPhoneSilent unchanged.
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

}
