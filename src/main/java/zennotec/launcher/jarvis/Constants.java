/*
 * Holds the launcher's shared string tags, static runtime flags and its stored settings, read and
 * written through MyApplication.getPrefs, together with helpers for colours, shapes, app icons,
 * home slots and dialogs. Most getters pass a fixed default, so a key that was never written still
 * gives a usable value. The hidden and locked lists go through ArrayHelper as whole lists: each
 * change reads the list, edits it and saves it back. Icons resolve through getAppIcon, either
 * directly or on a small background pool that posts the result to the main thread. addAppToHome
 * edits the home slot list and can ask the home page to redraw through MyBroadcast.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/**
 * Shared tags, runtime flags and the settings of the launcher. Every setting lives in
 * MyApplication.getPrefs; a getter and its setter use the same key.
 */
public class Constants {

    // Home list entries are "<tag>//<part>//...".
    public static final String TAG_APP = "TAG_APP";
    public static final String TAG_EMPTY = "TAG_EMPTY";
    public static final String TAG_FOLDER = "TAG_FOLDER";
    // View tags of a folder slot, compared with ==, so they stay compile-time constants.
    public static final String FOLDER_TAG_STILL = "FOLDER_STILL_TAG";
    public static final String FOLDER_TAG_DRAG = "FOLDER_DRAG_TAG";

    // Set by MyApplication from @string/server_url; ends with "/".
    public static String BASE_URL;
    public static final String WEATHER_API = "YOUR_OPENWEATHERMAP_API_KEY";

    /**
     * These two action names are defined here rather than in MyBroadcast; whoever receives them
     * must register these same strings.
     */
    public static final String RELOAD_RECENT_FRAG = "reload_recent_frag";
    public static final String GLOBAL_SEARCH_OPENED = "global_search_opened";

    /**
     * Runtime flags kept in memory only and never stored, so a new process starts with every flag
     * false and DIY_WHICH_ONE at 0.
     */
    public static boolean ZOOM_IN_CALENDAR;
    public static boolean DIY_MODE_ON;
    public static int DIY_WHICH_ONE;
    public static boolean isPhoneSilent;
    public static boolean showClockBatteryAnimDialog;
    public static boolean showWallpaperDullnessDialog;

    /**
     * These names are what the shape keys store and what shapeDrawable compares against. Changing
     * either value makes shapes saved under the old name fall through to the square.
     */
    private static final String SHAPE_CIRCLE = "circle";
    private static final String SHAPE_ROUNDED = "rounded";

    private static final String KEY_COLOR_1 = "color_1";
    private static final String KEY_COLOR_2 = "color_2";
    private static final String KEY_COLOR_JARVIS = "color_jarvis";
    private static final String KEY_BACK_COLOR = "back_color";
    private static final String KEY_PULSE_COLOR = "pulse_color";
    private static final String KEY_CLOCK_ANIM = "clock_anim_on";
    private static final String KEY_BATTERY_ANIM = "battery_anim_on";
    private static final String KEY_HIDDEN_APPS = "hidden_apps";
    private static final String KEY_LOCKED_APPS = "locked_apps";
    private static final String KEY_ALPHA_ORDER = "alpha_order";
    private static final String KEY_WALLPAPER_SHOWING = "wallpaper_showing";
    private static final String KEY_GRADIENT = "gradient";
    private static final String KEY_WALLPAPER_COLOR_SYNC = "wallpaper_color_sync";
    private static final String KEY_CITY = "city_name";
    private static final String KEY_W_DESC = "weather_desc_text";
    private static final String KEY_TEMP = "temp_text";
    private static final String KEY_TIME_24 = "time_24_hour";
    private static final String KEY_CELCIUS = "celcius";
    private static final String KEY_NEWS_SOURCE = "news_source";

    /**
     * 62 characters, so each character that generateRandomString draws from SecureRandom carries
     * about 5.95 bits.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    // Daemon threads, so icon loading never keeps a finished process alive.
    private static final ExecutorService iconExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "icon-loader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Created on first use and then shared by every caller; the context passed to getTypeface
     * plays no part in it.
     */
    private static Typeface typeface;

    private static SharedPreferences prefs(Context context) {
        // Every getter and setter reaches the store through this one call, so they all share what
        // MyApplication.getPrefs returns.
        return MyApplication.getPrefs(context);
    }

    // Colours

    public static int getColor1(Context context) {
        return prefs(context).getInt(KEY_COLOR_1, Color.parseColor("#6B8E9B"));
    }

    public static void setColor1(Context context, int color) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after a setter already sees the new value.
        prefs(context).edit().putInt(KEY_COLOR_1, color).apply();
    }

    public static int getColor2(Context context) {
        return prefs(context).getInt(KEY_COLOR_2, Color.parseColor("#00E5FF"));
    }

    public static void setColor2(Context context, int color) {
        prefs(context).edit().putInt(KEY_COLOR_2, color).apply();
    }

    public static int getColorJarvis(Context context) {
        return prefs(context).getInt(KEY_COLOR_JARVIS, Color.parseColor("#00E5FF"));
    }

    public static void setColorJarvis(Context context, int color) {
        prefs(context).edit().putInt(KEY_COLOR_JARVIS, color).apply();
    }

    public static int getBackColor(Context context) {
        return prefs(context).getInt(KEY_BACK_COLOR, Color.parseColor("#0A1420"));
    }

    /**
     * fromWallpaper is true when the colour comes from a wallpaper sync and false for a user pick;
     * the colour is stored the same way in both cases.
     */
    public static void setBackColor(Context context, int color, boolean fromWallpaper) {
        prefs(context).edit().putInt(KEY_BACK_COLOR, color).apply();
    }

    /**
     * Scales the red, green and blue channels by factor, each clamped to 255; alpha is kept.
     */
    public static int manipulateColor(int color, float factor) {
        // Example: red 200 with factor 0.3 gives round(60.0) = 60, while factor 1.5 gives 300,
        // which is clamped to 255. Alpha passes through untouched.
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255),
                Math.min(Math.round(Color.blue(color) * factor), 255));
    }

    /**
     * A shadow layer in the given colour around the text; the text colour itself is unchanged.
     */
    public static void addGlowToText(Context context, TextView textView, int color) {
        // Radius 12 with zero x and y offset spreads the shadow evenly on all sides of each glyph.
        textView.setShadowLayer(12f, 0, 0, color);
    }

    // Sizes, in percent of screen width

    public static int appIconSize(Context context) {
        return prefs(context).getInt("app_icon_size", 15);
    }

    public static float homeIconsSize(Context context) {
        return prefs(context).getFloat("home_icons_scale", 1f);
    }

    public static int getHomeAppSize(Context context) {
        // Home icons use the same stored size as the drawer ("app_icon_size"); they have no key of
        // their own.
        return appIconSize(context);
    }

    public static int getJarvisSize(Context context) {
        return prefs(context).getInt("jarvis_size", 30);
    }

    public static int getNotificationSize(Context context) {
        return prefs(context).getInt("notification_size", 10);
    }

    public static boolean isTab(Context context) {
        // smallestScreenWidthDp stays the same on rotation, so a device counts as a tablet in both
        // orientations once its shorter side is 600dp or more.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // Shapes

    public static String getShape1String(Context context) {
        return prefs(context).getString("shape_1", SHAPE_CIRCLE);
    }

    public static String getShape2String(Context context) {
        return prefs(context).getString("shape_2", SHAPE_CIRCLE);
    }

    public static String getShape3String(Context context) {
        return prefs(context).getString("shape_3", SHAPE_ROUNDED);
    }

    /**
     * All three slot getters return shapeDrawable(shape); the slot number only decides which
     * stored name the caller read and passed in.
     */
    public static Drawable getShape1Drawable(Context context, String shape) {
        return shapeDrawable(context, shape);
    }

    public static Drawable getShape2Drawable(Context context, String shape) {
        return shapeDrawable(context, shape);
    }

    public static Drawable getShape3Drawable(Context context, String shape) {
        return shapeDrawable(context, shape);
    }

    /**
     * A new drawable on every call: a dim fill with a thin stroke in the main colour. Unknown names
     * (e.g. "square") give a square.
     */
    private static GradientDrawable shapeDrawable(Context context, String shape) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        GradientDrawable drawable = new GradientDrawable();
        if (SHAPE_CIRCLE.equals(shape)) {
            drawable.setShape(GradientDrawable.OVAL);
        } else if (SHAPE_ROUNDED.equals(shape)) {
            // The corner radius is 3% of screen width: 1080 px gives 32.4 px.
            drawable.setCornerRadius(w * 3 / 100f);
        }
        // The fill is colour 1 scaled to 30%: a channel of 155 becomes round(46.5) = 47.
        drawable.setColor(manipulateColor(getColor1(context), 0.3f));
        // The stroke uses integer division with a floor of 2: width 1080 gives 3 px, width 480
        // gives 1, which is raised to 2.
        drawable.setStroke(Math.max(w / 300, 2), getColor2(context));
        return drawable;
    }

    public static Bitmap getJarvisIcon(Context context) {
        // Decodes a new bitmap from the resource on every call; nothing here caches it.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.jarvis_center);
    }

    public static void setJarvisShape(Context context, ShapeableImageView imageView) {
        setRoundShape(imageView, 0.5f);
    }

    public static void setAdaptiveShape(Context context, ShapeableImageView imageView) {
        // With a fraction of 0.25, a 100 px square view gets 25 px corners.
        setRoundShape(imageView, 0.25f);
    }

    // Corner radius as a fraction of the view's side; 0.5 makes a circle.
    private static void setRoundShape(ShapeableImageView imageView, float fraction) {
        // setAllCorners first fixes the family as ROUNDED with size 0, then setAllCornerSizes
        // replaces that size with the relative one. The later call is the one that decides the
        // radius.
        imageView.setShapeAppearanceModel(ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, 0f)
                .setAllCornerSizes(new RelativeCornerSize(fraction))
                .build());
    }

    public static Drawable getNotificationIcon(Context context) {
        // A new oval on each call, with a fixed fill that does not follow the theme colours.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#FF3B30"));
        return drawable;
    }

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }
        return typeface;
    }

    // Pulse

    public static boolean getPulseOnOff(Context context) {
        return prefs(context).getBoolean("pulse_on", true);
    }

    public static void setPulseOnOff(Context context, boolean on) {
        prefs(context).edit().putBoolean("pulse_on", on).apply();
    }

    public static int getPulseSize(Context context) {
        // Pulse settings have getters only here except on/off and colour; size, duration and count
        // stay at their defaults unless something else writes those keys.
        return prefs(context).getInt("pulse_size", 50);
    }

    public static int getPulseColor(Context context) {
        return prefs(context).getInt(KEY_PULSE_COLOR, Color.parseColor("#00BCD4"));
    }

    public static void setPulseColor(Context context, int color) {
        prefs(context).edit().putInt(KEY_PULSE_COLOR, color).apply();
    }

    public static int getPulseDuration(Context context) {
        return prefs(context).getInt("pulse_duration", 4000);
    }

    public static int getPulseCount(Context context) {
        return prefs(context).getInt("pulse_count", 4);
    }

    // Animations and sounds

    public static int whichReturnAnimation(Context context) {
        return prefs(context).getInt("return_animation", 1);
    }

    // 0 plays no animation.
    public static void setReturnAnimation(Context context, int which) {
        prefs(context).edit().putInt("return_animation", which).apply();
    }

    public static boolean isClockAnimOn(Context context) {
        return prefs(context).getBoolean(KEY_CLOCK_ANIM, true);
    }

    public static void setClockAnimOnOff(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_CLOCK_ANIM, on).apply();
    }

    public static boolean isBatteryAnimOn(Context context) {
        return prefs(context).getBoolean(KEY_BATTERY_ANIM, true);
    }

    public static void setBatteryAnimOnOff(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_BATTERY_ANIM, on).apply();
    }

    public static void clickSoundEffect(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static void utilSoundEffect(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
    }

    // Purchase

    /**
     * No app code sets this flag; only a completed purchase would.
     */
    public static boolean isItemPurchased(Context context) {
        return prefs(context).getBoolean("item_purchased", false);
    }

    /**
     * The premium dialog. Billing is not available here, so Buy only says so and the purchase flag
     * stays unset. Needs an Activity; anything else shows nothing.
     */
    public static void showPrimeDialog(Context context) {
        // An AlertDialog needs an Activity window to show, so any other context returns here
        // before a builder is made.
        if (!(context instanceof Activity)) return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_message)
                .setPositiveButton(R.string.premium_buy, (dialog, which) ->
                        Toast.makeText(context, R.string.purchase_not_available, Toast.LENGTH_SHORT).show())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // App lists

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package is known; NameNotFoundException means not
            // installed and gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ArrayList<String> getHiddenAppsList(Context context) {
        // Each call builds a new ArrayHelper and reads the stored list again, so the caller gets
        // the current state and may change its copy freely.
        return new ArrayHelper(context).getArray(KEY_HIDDEN_APPS);
    }

    public static void addAppTohiddenList(Context context, String packageName) {
        addToList(context, KEY_HIDDEN_APPS, packageName);
    }

    public static ArrayList<String> getLockedList(Context context) {
        return new ArrayHelper(context).getArray(KEY_LOCKED_APPS);
    }

    public static void addApptoLock(Context context, String packageName) {
        addToList(context, KEY_LOCKED_APPS, packageName);
    }

    public static void unlockApp(Context context, String packageName) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(KEY_LOCKED_APPS);
        // remove drops only the first match, which is enough because addToList never stores a
        // package twice. The list is saved back even when the package was not in it.
        list.remove(packageName);
        arrayHelper.saveArray(KEY_LOCKED_APPS, list);
    }

    private static void addToList(Context context, String key, String packageName) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(key);
        // The contains check keeps each list free of duplicates; adding a package already listed
        // writes nothing.
        if (!list.contains(packageName)) {
            list.add(packageName);
            arrayHelper.saveArray(key, list);
        }
    }

    /**
     * Drawer order: true for A to Z, false for the last installed first.
     */
    public static void setAlphaOrDate(Context context, boolean alphabetical) {
        prefs(context).edit().putBoolean(KEY_ALPHA_ORDER, alphabetical).apply();
    }

    public static boolean isAlphabetical(Context context) {
        // The default true means a fresh install sorts the drawer A to Z.
        return prefs(context).getBoolean(KEY_ALPHA_ORDER, true);
    }

    public static String getIconPackStr(Context context) {
        return prefs(context).getString("icon_pack", "");
    }

    // Where EditIconActivity keeps the icon a user picked for an app.
    public static File customIconFile(Context context, String packageName) {
        // Example: a package p maps to files/icons/p.png under the app's private files directory.
        return new File(new File(context.getFilesDir(), "icons"), packageName + ".png");
    }

    /**
     * Safe off the main thread; touches no view. A custom icon saved by EditIconActivity wins;
     * otherwise the activity's icon, then the app's icon, then the system default icon.
     */
    public static Drawable getAppIcon(Context context, String packageName, String activity, String iconPack, UserHandle userHandle) {
        File custom = customIconFile(context, packageName);
        if (custom.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(custom.getPath());
            // decodeFile gives null for a file it cannot read; then the custom file is ignored and
            // the lookup falls through to the system icons.
            if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        }
        ComponentName component = new ComponentName(packageName, activity);
        // With a user handle, LauncherApps resolves the activity inside that profile; getIcon(0)
        // asks for the default density. A null result falls through to PackageManager.
        if (userHandle != null) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            LauncherActivityInfo info = launcherApps.resolveActivity(new Intent().setComponent(component), userHandle);
            if (info != null) return info.getIcon(0);
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Each NameNotFoundException moves one step down: activity icon, then application
            // icon, then the system default, so a Drawable is always returned.
            return pm.getActivityIcon(component);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e2) {
                return pm.getDefaultActivityIcon();
            }
        }
    }

    public static void loadAppIconAsync(Context context, String packageName, String activity, String iconPack, ImageView target, UserHandle userHandle) {
        iconExecutor.execute(() -> {
            Drawable icon = getAppIcon(context, packageName, activity, iconPack, userHandle);
            // Only setImageDrawable is posted to the main looper, because views must be changed on
            // the main thread; the decoding stays on the pool thread.
            new Handler(Looper.getMainLooper()).post(() -> target.setImageDrawable(icon));
        });
    }

    public static String generateRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61 with equal chance. A length of 0 skips the
            // loop and returns an empty string.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * Puts the app into "home_array_new" as TAG_APP//pkg//activity, plus //userHandle when there is
     * one. byLocation writes the given slot; otherwise the first empty slot takes it. reloadHome
     * then redraws the home.
     */
    public static void addAppToHome(Context context, String packageName, String activity, String userHandle, boolean byLocation, int slot, boolean reloadHome) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> homeApps = arrayHelper.getArray("home_array_new");
        // Without byLocation, the first "TAG_EMPTY//TAG_EMPTY" slot is used: for [app, empty,
        // empty] that is slot 1. indexOf gives -1 when there is none, and a negative slot given
        // with byLocation ends the same way, in the toast.
        if (!byLocation) slot = homeApps.indexOf(TAG_EMPTY + "//" + TAG_EMPTY);
        if (slot < 0) {
            Toast.makeText(context, R.string.home_full, Toast.LENGTH_SHORT).show();
            return;
        }
        String entry = TAG_APP + "//" + packageName + "//" + activity;
        // The text "null" is screened out because callers such as AllAppsFragment build the handle
        // with + "", which turns a missing handle into that text.
        if (userHandle != null && !userHandle.isEmpty() && !userHandle.equals("null")) {
            entry += "//" + userHandle;
        }
        // set replaces whatever the slot held, so byLocation writes over an occupied slot; the
        // slot must lie within the list.
        homeApps.set(slot, entry);
        arrayHelper.saveArray("home_array_new", homeApps);
        // Passing false lets a caller add several apps and trigger the home redraw once at the
        // end.
        if (reloadHome) MyBroadcast.loadHomeIcon(context);
    }

    /**
     * Reads back the user handle text that addAppToHome stores (UserHandle.toString()); null when
     * there is none or the profile is gone.
     */
    public static UserHandle parseUserHandle(Context context, String userHandle) {
        // The same three forms that addAppToHome leaves out (null, empty, "null") mean no handle
        // here.
        if (userHandle == null || userHandle.isEmpty() || userHandle.equals("null")) return null;
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        for (UserHandle profile : userManager.getUserProfiles()) {
            // A handle matches when its string form equals the stored text; a profile that has
            // been removed is no longer listed, so the loop ends with null.
            if (profile.toString().equals(userHandle)) return profile;
        }
        return null;
    }

    public static String isNotification(Context context) {
        // Stored as text, with the default "on".
        return prefs(context).getString("notification", "on");
    }

    // "on" or "off".
    public static void setNotification(Context context, String onOff) {
        prefs(context).edit().putString("notification", onOff).apply();
    }

    // Dialogs and UI helpers

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is used, so getWindowToken is never called
        // on null.
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // A popup row of icon and label, built like MyPopUpWindow's own menu rows.
    public static LinearLayout addItemSettings2(Activity activity, Drawable icon, String label) {
        return MyPopUpWindow.addItemSettings(activity, icon, label, false, false);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting holds flattened component names joined by ':' and is null when no service is
        // enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        ComponentName wanted = new ComponentName(context, service);
        for (String name : enabled.split(":")) {
            // unflattenFromString accepts both "pkg/full.Class" and "pkg/.Class", and
            // ComponentName.equals compares the package and class, so either form matches.
            if (wanted.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }

    public static void showAccessibilityDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.accessibility_title)
                .setMessage(R.string.accessibility_message)
                .setPositiveButton(R.string.open_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Local broadcasts for the search panel

    public static void reloadRecentFrag(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RELOAD_RECENT_FRAG));
    }

    public static void sendMessageGlobalSearch(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GLOBAL_SEARCH_OPENED));
    }

    // Wallpaper and background

    public static boolean isWallpaperShowing(Context context) {
        return prefs(context).getBoolean(KEY_WALLPAPER_SHOWING, false);
    }

    public static void setWallpaperShowing(Context context, boolean showing) {
        prefs(context).edit().putBoolean(KEY_WALLPAPER_SHOWING, showing).apply();
    }

    /**
     * The launcher's own background, used while no downloaded wallpaper shows: the back colour
     * fading to black in the stored gradient direction.
     */
    public static Drawable getWallpaper(Context context) {
        GradientDrawable.Orientation orientation;
        try {
            // valueOf needs an exact enum name such as "BOTTOM_TOP" or "TL_BR"; any other stored
            // text falls back to BOTTOM_TOP.
            orientation = GradientDrawable.Orientation.valueOf(getGradient(context));
        } catch (IllegalArgumentException e) {
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        }
        // The first colour sits at the start of the orientation: with BOTTOM_TOP, the back colour
        // is at the bottom and black at the top.
        return new GradientDrawable(orientation, new int[]{getBackColor(context), Color.BLACK});
    }

    public static String getGradient(Context context) {
        return prefs(context).getString(KEY_GRADIENT, "BOTTOM_TOP");
    }

    public static void setGradient(Context context, String gradient) {
        prefs(context).edit().putString(KEY_GRADIENT, gradient).apply();
    }

    public static boolean isWallpaperColorSync(Context context) {
        return prefs(context).getBoolean(KEY_WALLPAPER_COLOR_SYNC, false);
    }

    public static void setWallpaperColorSynch(Context context, boolean sync) {
        prefs(context).edit().putBoolean(KEY_WALLPAPER_COLOR_SYNC, sync).apply();
    }

    public static boolean haveNetworkConnection(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which counts as no
        // connection.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Weather and clock

    public static String getCityName(Context context) {
        return prefs(context).getString(KEY_CITY, "New Delhi");
    }

    public static void setCityName(Context context, String city) {
        prefs(context).edit().putString(KEY_CITY, city).apply();
    }

    /**
     * The country code is only written here; Constants has no getter for it.
     */
    public static void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString("country_code", countryCode).apply();
    }

    public static String getWDescText(Context context) {
        return prefs(context).getString(KEY_W_DESC, "");
    }

    public static void setWDescText(Context context, String text) {
        prefs(context).edit().putString(KEY_W_DESC, text).apply();
    }

    // The stored form is "<temp>//<unit>"; the empty default has no "//".
    public static String getTempText(Context context) {
        return prefs(context).getString(KEY_TEMP, "");
    }

    public static void setTempText(Context context, String text) {
        prefs(context).edit().putString(KEY_TEMP, text).apply();
    }

    // JarvisHomeWidget keeps its own "last_update_time"; this is the HH:mm of the last fetch.
    public static void setLastUpdateTime(Context context, String time) {
        // Stored under its own key, so it never overwrites the widget's "last_update_time".
        prefs(context).edit().putString("weather_fetch_hhmm", time).apply();
    }

    public static boolean isCelcius(Context context) {
        return prefs(context).getBoolean(KEY_CELCIUS, true);
    }

    public static void setCelcius(Context context, boolean celcius) {
        prefs(context).edit().putBoolean(KEY_CELCIUS, celcius).apply();
    }

    // JarvisHomeWidget reads a stored true as the 24-hour clock.
    public static boolean isTime24(Context context) {
        return prefs(context).getBoolean(KEY_TIME_24, false);
    }

    public static void setTime24(Context context, boolean time24) {
        prefs(context).edit().putBoolean(KEY_TIME_24, time24).apply();
    }

    // News: "<source name>---<feed url>"

    public static String getNewsSource(Context context) {
        // BASE_URL is read at call time, so MyApplication must have set it before this runs. The
        // default is only returned, never stored.
        return prefs(context).getString(KEY_NEWS_SOURCE, "Local News---" + BASE_URL + "rss/world.xml");
    }

    public static void setNewsSource(Context context, String contentFrom, String url) {
        // Joined with "---": a name N and a url U are stored as "N---U".
        prefs(context).edit().putString(KEY_NEWS_SOURCE, contentFrom + "---" + url).apply();
    }
}
