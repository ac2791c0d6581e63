package zennotec.launcher.jarvis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Part 2 of 8 of the HomeFragment class. This part holds the home-screen
// animations for the music mode, the default home layout, the flashlight toggle
// and the icon flip animations.
// Members used here, declared in other parts:
//   public static void jarvisText(Context context, int i)
//   public static void setJarvisTextString(Context context)
//   boolean isAppInstalled(Context context, String s)
//   void loadHome()
public class HomeFragment extends Fragment implements View.OnDragListener {

    /**
     * These are static so the static enterExitMusicActivity can reach them, and they must be
     * assigned before it runs.
     */
    public static RelativeLayout app_container_1;
    public static RelativeLayout app_container_2;
    public static RelativeLayout app_container_3;
    public static RelativeLayout app_container_4;
    public static RelativeLayout app_container_5;
    public static RelativeLayout app_container_6;
    public static RelativeLayout app_container_7;
    public static RelativeLayout app_container_8;
    public static RelativeLayout app_container_9;
    public static RelativeLayout app_container_10;
    public static RelativeLayout app_container_11;
    public static RelativeLayout app_container_12;
    public static RelativeLayout app_container_14;
    public static RelativeLayout app_container_15;
    public static RelativeLayout apps_circle;
    public static ImageView bottom_arrow_1;
    public static ImageView bottom_arrow_2;
    public static ImageView bottom_arrow_3;
    public static RelativeLayout jarvis_glow_back;
    public static TextView jarvis_settings_text;
    public static RelativeLayout jarvis_text_lay;
    public static RelativeLayout line_bottom;
    public static TextView search_text;
    private static ImageView settings_2;
    public static RelativeLayout top_line;
    public static RelativeLayout util_icon_1;
    public static RelativeLayout util_icon_2;
    public static RelativeLayout util_icon_3;
    public static RelativeLayout util_icon_4;
    Context context;

    /**
     * Every percentage offset and the stroke width below are based on these. While they are 0, all
     * offsets come out as 0.
     */
    public static int w;
    public static int h;
    ArrayHelper arrayHelper;


    public static int CIRCLE_ANIM_TIME_1 = 300;
    public static int CIRCLE_ANIM_TIME_2 = 300;

    public static void enterExitMusicActivity(Context context , boolean isEntering){




        if (isEntering){


            // Offsets are integer percentages of w and h. With w = 1080 and h = 2340, w*15/100 is
            // 162 and h*20/100 is 468. Each container pairs with the one numbered five higher:
            // same y, mirrored x.
            app_container_1.animate().scaleX(0f).scaleY(0f).translationY((h*20/100)).translationX((w*15/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_6.animate().scaleX(0f).scaleY(0f).translationY((h*20/100)).translationX((w*-15/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_2.animate().scaleX(0f).scaleY(0f).translationY((h*15/100)).translationX((w*20/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_7.animate().scaleX(0f).scaleY(0f).translationY((h*15/100)).translationX((w*-20/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_3.animate().scaleX(0f).scaleY(0f).translationY(0f).translationX((w*25/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_8.animate().scaleX(0f).scaleY(0f).translationY(0f).translationX((w*-25/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_4.animate().scaleX(0f).scaleY(0f).translationY((h*-15/100)).translationX((w*20/100)).setDuration(CIRCLE_ANIM_TIME_1);
            app_container_9.animate().scaleX(0f).scaleY(0f).translationY((h*-15/100)).translationX((w*-20/100)).setDuration(CIRCLE_ANIM_TIME_1);

            app_container_5.animate().scaleX(0f).scaleY(0f).translationY((h*-20/100)).translationX((w*15/100)).setDuration(CIRCLE_ANIM_TIME_1);
            // Only container 10 uses CIRCLE_ANIM_TIME_2. Both fields are public and non-final, so
            // either can change at runtime.
            app_container_10.animate().scaleX(0f).scaleY(0f).translationY((h*-20/100)).translationX((w*-15/100)).setDuration(CIRCLE_ANIM_TIME_2);


            // No duration is set on these or on the following animators in this branch, so they
            // run with the ViewPropertyAnimator default.
            app_container_11.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));
            app_container_12.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));
            app_container_14.animate().scaleX(0.7f).scaleY(0f).translationY((h*5/100));
            app_container_15.animate().scaleX(0f).scaleY(0f).translationY((h*5/100));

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

            // At 750 ms this outlasts the 300 ms container animations.
            apps_circle.animate().alpha(0.5f).scaleX(1.4f).scaleY(1.5f).setDuration(750);


        }else{

            // Icons rest at Constants.homeIconsSize rather than at 1. The return targets that
            // scale with zero translation, which puts the views back at their layout positions.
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
            // Containers 11 to 15 were only moved vertically on entry, so only translationY is
            // reset.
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
            // This restores the text that was replaced by "M.U.S.I.C" on entry.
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
     * This seeds the home list only when nothing is stored. It creates 14 empty slots, fills them
     * in order with the first installed apps from the table below, and puts a folder entry for
     * "firstfolder" at index 13.
     */
    private void fillWithEmpty(){
        ArrayList<String> array1 = arrayHelper.getArray("home_array_new");
        if (array1.isEmpty()){

            for (int i = 1 ; i <= 14 ; i++){
                array1.add(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            }
            // The list is saved at once with empty slots, before the background fill, so the
            // stored list has its 14 entries even if the fill never completes.
            arrayHelper.saveArray("home_array_new" , array1);

            Executor executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            // Installed-app lookups run on this single background thread. The views, the final
            // save and loadHome are touched only from the main-thread handler below.
            executor.execute(() -> {


                // Candidates are listed in priority order as {package, activity}. There are 13 of
                // them for 14 slots.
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

                int nextAppIndex = 0;

                for (int i = 0; i < array1.size(); i++) {
                    // This literal has to equal the entries built above from Constants.TAG_EMPTY.
                    // A slot whose text differs is left untouched.
                    if (array1.get(i).equals("TAG_EMPTY//TAG_EMPTY")) {
                        // Keep iterating until available app found or list exhausted

                        while (nextAppIndex < appPairs.length) {
                            String[] appPair = appPairs[nextAppIndex];
                            String packageName = appPair[0];
                            String activityName = appPair[1];

                            // The index moves past a candidate before it is checked, so each
                            // candidate is tried only once across all slots. A candidate that is
                            // not installed is skipped for good. Once the table is used up, every
                            // later empty slot keeps its empty entry.
                            nextAppIndex++;

                            if (isAppInstalled(context.getApplicationContext(), packageName)) {
                                // Stored as "TAG_APP//packageName//activityName"
                                array1.set(i, "TAG_APP//" + packageName + "//" + activityName);
                                break; // move to next index in HOME list
                            }
                            // else continue to next appPair automatically by loop
                        }


                    }
                }

                ArrayList<String> paisaGpayList = new ArrayList<>();

                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.subscriptions.red//com.google.android.apps.subscriptions.red.LauncherActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.videos//com.google.android.videos.GoogleTvEntryPoint");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.nbu.paisa.user//com.google.nbu.paisa.flutter.gpay.app.LauncherActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.chromecast.app//com.google.android.apps.chromecast.app.DiscoveryActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.gm//com.google.android.gm.ConversationListActivityGmail");
                paisaGpayList.add(Constants.TAG_APP + "//com.android.chrome//com.google.android.apps.chrome.Main");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.docs//com.google.android.apps.docs.app.NewMainProxyActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.nbu.files//com.google.android.apps.nbu.files.home.HomeActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.maps//com.google.android.maps.MapsActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.tachyon//com.google.android.apps.tachyon.MainActivity");
                paisaGpayList.add(Constants.TAG_APP + "//com.google.android.apps.photos//com.google.android.apps.photos.home.HomeActivity");
                // The folder contents are saved from the background thread, whether or not the
                // home list is saved later.
                arrayHelper.saveArray("firstfolder" , paisaGpayList);

                // Slot 13 is always still empty here. The 13 candidates can fill at most slots 0
                // to 12, because each filled slot uses up at least one candidate. So the folder
                // never replaces an app. The size check always passes, since the list holds
                // exactly the 14 entries added above.
                if (array1.size() >= 14) {
                    array1.set(13 , Constants.TAG_FOLDER + "//firstfolder");

                }
                handler.post(() -> {

                    // If the fragment is gone by now, the list is not saved a second time and
                    // loadHome is skipped. The stored copy then keeps its 14 empty entries, and
                    // because it is no longer empty, this method will not fill it on a later call.
                    if (isAdded() && context != null) {
                        // fully added
                        arrayHelper.saveArray("home_array_new" , array1);
                        loadHome();
                    }

                });
            });



        }



    }

    private boolean flashOn = false;
    ImageView flashLightIcon;
    private CameraManager cameraManager;
    private String cameraId;

    private void flashLightOnOff(){

        // Sound and vibration come before the popup check, so a tap that only closes the popup
        // still gives feedback.
        Constants.clickSoundEffect(context);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // VibrationEffect needs API 26.
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        // While the app popup is showing, a tap closes it and leaves the torch untouched.
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()){
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
        }

        PackageManager packageManager = context.getPackageManager();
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

            // The manager and the first listed camera id are looked up once and reused for every
            // later toggle. A failed lookup leaves cameraId null, so the next tap tries again.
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
            // The glow tint is applied on every tap, before either branch runs.
            jarvis_glow_back.getBackground().setColorFilter(Constants.getColor2(context) , PorterDuff.Mode.MULTIPLY);

            if (!flashOn)
            {
                // The flag is set before the call and rolled back in the catch, so a failed
                // switch-on leaves both the flag and the glow as they were.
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
                // The flag, icon and glow all switch to off before the torch call, so they show
                // off even when that call fails.
                flashOn = false;
                // The icon is reloaded, and the tint below goes onto the new drawable.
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

    private void flipArcToCallBUtton(ImageView imageView) {


        final ObjectAnimator flipAnim = ObjectAnimator.ofFloat(imageView , "rotationY" , 0f,360f);
        flipAnim.setDuration(2000);

        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        flipAnim.start();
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

                // This moves the rotation origin to the view's centre. A 200x100 view is shifted
                // by (-100, -50) before the camera matrix and by (100, 50) after it.
                matrix.preTranslate(-imageView.getWidth() / 2f, -imageView.getHeight() / 2f);
                matrix.postTranslate(imageView.getWidth() / 2f, imageView.getHeight() / 2f);

                // Apply transformations
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                imageView.setPivotX(imageView.getWidth() / 2f);
                imageView.setPivotY(imageView.getHeight() / 2f);

                // Fade by distance from 180 degrees
                float alpha = 1f - Math.abs(rotation - 180) / 180f;
                // Worked values: 0 and 360 degrees give alpha 0, 90 gives 0.5 and 180 gives 1. The
                // view is invisible at both ends of a full turn and opaque halfway through.
                imageView.setAlpha(alpha);

                // setImageMatrix only changes the drawing when the ImageView's scale type is
                // MATRIX.
                imageView.setImageMatrix(matrix);
                return rotation;
            }

        } );
    }

    private void flipArcToSoundButtons(ImageView imageView , int settingResId , float startingValue , float endingValue) {


        ObjectAnimator flipAnim = ObjectAnimator.ofFloat(imageView, "rotationY", startingValue, endingValue);
        flipAnim.setDuration(1000);
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        flipAnim.start();
        Camera camera = new Camera();
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnim.setDuration ( 500 );
        flipAnim.setFloatValues ( 0f, 180f );

        flipAnim.setEvaluator ( new FloatEvaluator() {

            public Float evaluate(float fraction, float startValue, float endValue) {
                float rotation = startValue + fraction * (endValue - startValue);

                // Handle mirroring
                if (rotation > 90 && rotation < 270) {
                    // At the final 180 degrees this range check still holds, so the view keeps
                    // scaleX -1 after the flip ends.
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
                // With values from 0 to 180, alpha ramps from 0 up to fully opaque at the end.
                imageView.setAlpha(alpha);

                imageView.setImageMatrix(matrix);
                return rotation;
            }

        } );

        // Swap in the new image once the flip ends
        flipAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {

                // The new image is set only when the flip ends, and the tint is then applied to
                // the newly loaded drawable.
                imageView.setImageResource(settingResId);
                imageView.getDrawable().setColorFilter(Constants.getColor2(context),PorterDuff.Mode.MULTIPLY);
            }
        });
    }

}
