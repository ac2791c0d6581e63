package zennotec.launcher.jarvis;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.recievers.MyAccService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Home screen fragment. Its views sit in static fields so other classes can animate or restyle the
 * home screen through the static methods below; those methods return early while the fields they
 * guard are still null.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {

    public static RelativeLayout line_bottom, top_line;
    public static RelativeLayout app_container_1, app_container_3, app_container_4,
            app_container_5, app_container_6, app_container_7, app_container_8, app_container_9,
            app_container_10, util_icon_1, util_icon_2, util_icon_3, util_icon_4, app_container_11,
            app_container_12, app_container_14, app_container_15, app_container_2;
    private static String J_HOME_WID_INTER = "ca-app-pub-0000000000000000/0000000000";
    public static RelativeLayout bottom_container, apps_circle, jarvis_text_lay;
    public static FrameLayout top_container;
    public static ShapeableImageView jarvis_icon;
    public static TextView jarvis_settings_text;
    Context context;

    /**
     * Counts calls in a persisted counter. When the count passes 25 (the 26th call), it resets to
     * 0 and, unless the item is purchased, one interstitial is loaded and shown. The reset happens
     * even for purchasers, so their counter keeps cycling. A null activity is not counted.
     */
    public static void incrementAdCounter(Activity activity) {

        if (activity == null)
            return;

        SharedPreferences prefs = MyApplication.getPrefs(activity);

        int count = prefs.getInt("KEY_CLICK_COUNT_2", 0);
        count++;

        prefs.edit().putInt("KEY_CLICK_COUNT_2", count).apply();
        Log.d("Counter", "Incremented Count: " + count);


        // Reset before loading so a slow or failed load cannot leave the counter above the
        // threshold and retrigger on every later call.
        if (count > 25) {
            resetCounter(activity);
            if (!Constants.isItemPurchased(activity)) {
                loadInterstitialAdAndShow(activity);
            }
        }
    }

    /**
     * Shared by all callers. Cleared after a failed load, a failed show or a dismissal, so a used
     * ad object is never shown twice.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Loading is asynchronous and the ad is shown as soon as it arrives rather than kept for
     * later. The purchase check is repeated here so any caller is covered.
     */
    private static void loadInterstitialAdAndShow(Activity context) {
        if (Constants.isItemPurchased(context)) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, J_HOME_WID_INTER, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Must be stored before showAd, which reads the field rather than the
                            // callback argument.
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

    private static void showAd(Activity context) {
        if (mInterstitialAd != null) {
            try {
                // A failure here is only logged; the caller is never told whether the ad appeared.
                mInterstitialAd.show(context);
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

    private static void resetCounter(Context context) {
         MyApplication.getPrefs(context).edit().putInt("KEY_CLICK_COUNT_2", 0).apply();
        Log.d("Counter", "Counter reset to 0");
    }

    /**
     * Reference width and height in pixels. Sizes and positions on this screen are percentages of
     * them, so they must be set before any of the layout methods run, or those sizes come out as
     * 0.
     */
    public static int w;
    public static int h;

    private ImageView notiIcon() {
        ImageView icon = new ImageView(context);
        // Square icon whose side is a percentage of w, multiplied before dividing so integer
        // division loses less. Example: size 10 with w = 1080 gives 108 px, and the end margin w /
        // 100 gives 10 px.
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

    /**
     * Shows the given string for 2 seconds, fading in over 400 ms, then fades the saved home text
     * back in. new Handler() binds to the calling thread's looper, so this must be called on a
     * thread that has one, normally the main thread.
     */
    public static void jarvisText(Context context, int stringId) {
        if (context == null || jarvis_text_lay == null) return;

        // Reset to transparent so every message fades in from nothing, even if a previous fade is
        // still running.
        jarvis_settings_text.setAlpha(0f);
        jarvis_settings_text.animate().alpha(1f).setDuration(400);
        jarvis_settings_text.setText(stringId);
        // Marquee scrolling only runs while the view is selected and limited to one line, hence
        // the three calls together.
        jarvis_settings_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        jarvis_settings_text.setMaxLines(1);
        jarvis_settings_text.setSelected(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jarvis_settings_text.setAlpha(0f);
                jarvis_settings_text.animate().alpha(1f).setDuration(400);
                setJarvisTextString(context);
            }
        }, 2000);
    }

    public static void setJarvisTextString(Context context) {
        SharedPreferences sp = MyApplication.getPrefs(context);
        // Falls back to "J.A.R.V.I.S" when no custom text has been saved.
        String text = sp.getString("jarvis_home_text", "J.A.R.V.I.S");
        jarvis_settings_text.setText(text);
    }

    /**
     * Sizes the icon as a square of sizePercentage of w, e.g. 30 with w = 1080 gives 324 px. In
     * text-only mode only the size changes and the current image and shape are left as they are.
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
            Bitmap logo = Constants.getJarvisIcon(context);
            jarvis_icon.setImageBitmap(logo);
            jarvis_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Constants.setJarvisShape(context, jarvis_icon);
        }
    }

    /**
     * Locking goes through the accessibility service. When the service is off, the user is asked
     * to enable it instead, which needs an attached activity.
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

    public static boolean isTextOnlyMode(Context context) {
        SharedPreferences sharedPreferences = MyApplication.getPrefs(context);
        // Defaults to true, so text-only mode is on until the user turns it off.
        return sharedPreferences.getBoolean("text_only_mode", true);
    }

    /**
     * Zooms parentLayout so that topRow's centre lands on parentLayout's centre, or restores the
     * original scale and position. Both directions take 350 ms.
     */
    public static void folderZoomInEffect(View parentLayout, View topRow, boolean zoomIn, ViewGroup childLayout, float zoomScale) {
        if (parentLayout == null || topRow == null ) {
            return;
        }

        if (zoomIn) {
            // Posted so that sizes and on-screen locations are read after layout; before that they
            // can be 0.
            parentLayout.post(() -> {
                // With the pivot at the top-left corner, a point at x ends up at x * scale +
                // translationX, which is what the translation below relies on.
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

                if (childLayout != null) {
                    // The child is hidden at once on zoom-in. On zoom-out it fades back in after a
                    // 200 ms delay, once the zoom-out is under way.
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
     * Entry animation. setX and setY set the absolute position by changing translation, so
     * animating translation back to 0 makes each view fly from that point to its laid-out place.
     * Example: w = 1080 and h = 2400 give a start of (432, 600) for the first ten containers and
     * (432, 1200) for containers 11 to 15. Only app_container_1 is null-checked, so the other
     * views are assumed to be set along with it.
     */
    public static void homePageAnimation1(Context context) {
        if (app_container_1 == null) return;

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

        // These four start at 10% size and grow to the configured home icon scale, not to 1.
        app_container_11.setScaleX(0.1f);
        app_container_11.setScaleY(0.1f);
        app_container_12.setScaleX(0.1f);
        app_container_12.setScaleY(0.1f);
        app_container_14.setScaleX(0.1f);
        app_container_14.setScaleY(0.1f);
        app_container_15.setScaleX(0.1f);
        app_container_15.setScaleY(0.1f);

        util_icon_1.setX((w) * 40 / 100);
        // Utility icons start near the top edge, e.g. h = 2400 gives y = 8.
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

        // animate() returns the view's single ViewPropertyAnimator, so separate X and Y calls made
        // in the same pass run as one animation.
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

        // The ring and lines fade in over 1500 ms, so they finish well after the 500 ms icon
        // moves.
        apps_circle.animate().alpha(1.0f).setDuration(1500);
        top_line.animate().alpha(1f).setDuration(1500);
        line_bottom.animate().alpha(1f).setDuration(1500);

    }


    public static void homePageAnimation2() {
        if (bottom_container == null) return;

        for (int i = 0; i < bottom_container.getChildCount(); i++) {

            // Upper bound is exclusive, so each child gets a duration from 100 to 999 ms and the
            // icons settle at staggered times.
            int randomPosition = ThreadLocalRandom.current().nextInt(100, 1000);

            View child = bottom_container.getChildAt(i);
            // Only RelativeLayout children get the shrink-in effect; other children are left
            // unchanged.
            if (child instanceof RelativeLayout) {
                child.setScaleX(1.5f);
                child.setScaleY(1.5f);
                child.animate().scaleX(1.0f).setDuration(randomPosition);
                child.animate().scaleY(1.0f).setDuration(randomPosition);
            }
            top_container.setScaleX(0.7f);
            top_container.setScaleY(0.7f);
            top_container.animate().scaleX(1.0f).setDuration(randomPosition);
            top_container.animate().scaleY(1.0f).setDuration(randomPosition);
        }
    }

    /**
     * Replays R.anim.layout_anim on the bottom container and, when it exists, on the widget
     * layout, which gets a controller of its own.
     */
    public static void homePageAnimation3(Context context) {
        if (bottom_container == null) return;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_anim
        );

        bottom_container.setLayoutAnimation(controller);
        bottom_container.scheduleLayoutAnimation();

        if (TimeWeatherWidget.mainLay != null)  {
            LayoutAnimationController controller1 = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim
            );

            TimeWeatherWidget.mainLay.setLayoutAnimation(controller1);
            TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
        }
    }

    public static void homePageAnimation4(Context context) {
        if (bottom_container == null) return;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_anim_2
        );

        bottom_container.setLayoutAnimation(controller);
        bottom_container.scheduleLayoutAnimation();

        if (TimeWeatherWidget.mainLay != null)  {
            LayoutAnimationController controller1 = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim_2
            );

            TimeWeatherWidget.mainLay.setLayoutAnimation(controller1);
            TimeWeatherWidget.mainLay.scheduleLayoutAnimation();
        }
    }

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

        // Every state maps to the same colour, so track and thumb look identical whether the
        // switch is on, off or disabled. The first matching state set wins, and the empty set is
        // the fallback.
        ColorStateList Track = new ColorStateList(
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
        clocky.getTrackDrawable().setTintList(Track);
        clocky.getThumbDrawable().setTintList(Track);
        battery.getTrackDrawable().setTintList(Track);
        battery.getThumbDrawable().setTintList(Track);

        // Initial state is set before the listeners are attached, so opening the dialog does not
        // write the settings or restart the widget loops.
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
                // The widget re-reads the stored setting, so it must be saved before this call.
                TimeWeatherWidget.clockLoopAnimationOnOff(context);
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
                TimeWeatherWidget.waveLoadAnimtionOnOff(context);
            }
        });

    }

    /**
     * Local broadcast with action "do_stuff" and the command under extra "key". Only receivers
     * registered with LocalBroadcastManager in this process receive it.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
