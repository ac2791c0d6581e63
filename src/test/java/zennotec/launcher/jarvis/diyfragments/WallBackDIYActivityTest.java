/*
 * Robolectric tests for the wallpaper and background DIY screen, which home opens when its central
 * icon is long-pressed. A WallpaperManager shadow records the bitmap passed to setBitmap and
 * derives colours from it the way the platform does. Tests open the screen and wait for the
 * wallpaper list to load from TestHost.server(). They then click tiles, category chips, the colour
 * picker or the gradient spinner. Finally they check stored Constants values, the preview
 * drawable, home's background and window flags, and the broadcasts sent.
 */
package zennotec.launcher.jarvis.diyfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flask.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.MyApplication;
import zennotec.launcher.jarvis.R;
import zennotec.launcher.jarvis.TestHost;

/**
 * The Config annotation makes every test here use HostWallpaper in place of Robolectric's own
 * WallpaperManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallBackDIYActivityTest.HostWallpaper.class)
public class WallBackDIYActivityTest {

    /**
     * The host's wallpaper service: keeps the bitmap set and works out its colours as the system
     * does. (Robolectric's own shadow of WallpaperManager names a class SDK 35 lacks.)
     */
    @Implements(WallpaperManager.class)
    public static class HostWallpaper {
        /**
         * Shared by all tests and cleared in reset. Null means no wallpaper has been set.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            bitmap = fullImage;
            // Returns a nonzero id, as the platform does when setBitmap succeeds; the platform
            // returns 0 on failure.
            return 1;
        }

        @Implementation
        protected WallpaperColors getWallpaperColors(int which) {
            // Returns null until setBitmap has been called.
            return bitmap == null ? null : WallpaperColors.fromBitmap(bitmap);
        }
    }

    /**
     * The home activity opened by openDiy, used later to check its background and window flags.
     */
    private MainActivity home;

    @Before
    public void reset() throws Exception {
        HostWallpaper.bitmap = null;
        TestHost.freshBroadcasts();
    }

    // Home, then a long press on the central icon, which opens the DIY screen.
    private WallBackDIYActivity openDiy() {
        // The stub server is started first so the DIY screen's wallpaper list has something to
        // load.
        TestHost.server();
        home = TestHost.startHome();
        HomeFragment.jarvis_icon.performLongClick();
        TestHost.settle(100);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WallBackDIYActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the recorded activity on its own, so the DIY screen is built
        // from the captured intent.
        return Robolectric.buildActivity(WallBackDIYActivity.class, next).setup().get();
    }

    private static WallpaperSmallFragment wallpapers(WallBackDIYActivity diy) {
        WallpaperSmallFragment f = (WallpaperSmallFragment) diy.getSupportFragmentManager().findFragmentByTag("wallpaper_frag");
        // Waits until at least one category chip and one wallpaper tile have been laid out.
        TestHost.waitFor(() -> f.cat_lin.getChildCount() > 0 && f.recyler_view.getChildCount() > 0);
        return f;
    }

    /**
     * Returns the image of the first attached tile whose lock icon visibility matches locked, or
     * null if there is none.
     */
    private static View tile(WallpaperSmallFragment f, boolean locked) {
        for (int i = 0; i < f.recyler_view.getChildCount(); i++) {
            View child = f.recyler_view.getChildAt(i);
            if ((child.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE) == locked) {
                return child.findViewById(R.id.imageView13);
            }
        }
        return null;
    }

    private static void apply(WallBackDIYActivity diy, View tile) {
        tile.performClick();
        // The wallpaper-showing flag marks the apply step; the extra settle lets the remaining
        // steps after it run.
        TestHost.waitFor(() -> Constants.isWallpaperShowing(diy));
        TestHost.settle(1000);
    }

    /**
     * Searches depth-first and returns the first view of the given type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private GradientDrawable homeBackground() {
        // Home's root background is expected to be a GradientDrawable that holds the chosen colour
        // and orientation.
        return (GradientDrawable) home.findViewById(R.id.main_root).getBackground();
    }

    @Test
    public void pickedBackgroundColourIsStoredAndShownOnHome() {
        // Starting with the wallpaper shown lets the test check that picking a colour turns it
        // off.
        Constants.setWallpaperShowing(TestHost.context(), true);
        WallBackDIYActivity diy = openDiy();
        int before = Constants.getBackColor(diy);

        diy.backgroundContainer.performClick();
        TestHost.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The picker opens on the currently stored background colour.
        assertEquals(before, picker.getSelectedColor());
        // A single down event near the right edge at mid height selects a colour different from
        // the current one.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                picker.getWidth() * 0.95f, picker.getHeight() / 2f, 0));
        int picked = picker.getSelectedColor();
        assertNotEquals(before, picked);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle(100);

        assertEquals(picked, Constants.getBackColor(diy));
        assertFalse(Constants.isWallpaperShowing(diy));
        assertEquals(picked, ((GradientDrawable) diy.backgroundColorBox.getBackground()).getColor().getDefaultColor());
        // The preview drawable's first gradient colour must match the picked colour.
        assertEquals(picked, ((GradientDrawable) WallBackDIYActivity.preview_Image.getDrawable()).getColors()[0]);
        assertEquals(picked, homeBackground().getColors()[0]);
    }

    @Test
    public void serverListIsFilteredByCategoryChips() {
        WallpaperSmallFragment f = wallpapers(openDiy());

        List<String> chips = new ArrayList<>();
        for (int i = 0; i < f.cat_lin.getChildCount(); i++) chips.add(((TextView) f.cat_lin.getChildAt(i)).getText().toString());
        // The first two chips are "#all" and "#shuffle all", followed by the categories from the
        // server list.
        assertEquals(Arrays.asList("#all", "#shuffle all", "nature", "space", "warm"), chips);
        assertEquals(6, f.recyler_view.getAdapter().getItemCount());

        f.cat_lin.getChildAt(3).performClick();
        // The "space" chip at index 3 narrows the six items to two.
        assertEquals(2, f.recyler_view.getAdapter().getItemCount());
        for (WallListSingle wall : f.wallListSingles) {
            // Every wallpaper in the "space" category is expected to be free.
            if (wall.getWall_category().equals("space")) assertEquals("free", wall.getWall_price());
        }
        f.cat_lin.getChildAt(1).performClick();
        assertEquals(6, f.recyler_view.getAdapter().getItemCount());
        f.cat_lin.getChildAt(0).performClick();
        assertEquals(6, f.recyler_view.getAdapter().getItemCount());

        // No answer at all (nothing listens there): the spinner stops and the message shows.
        Constants.BASE_URL = "http://localhost:1/";
        WallBackDIYActivity offline = Robolectric.buildActivity(WallBackDIYActivity.class).setup().get();
        WallpaperSmallFragment none = (WallpaperSmallFragment) offline.getSupportFragmentManager().findFragmentByTag("wallpaper_frag");
        TestHost.waitFor(() -> none.unableToGetWallpaper.getVisibility() == View.VISIBLE
                && none.circleProgressBar.getVisibility() == View.GONE);
    }

    @Test
    public void freeWallpaperIsSetThroughWallpaperManager() {
        WallBackDIYActivity diy = openDiy();
        int color1 = Constants.getColor1(diy);

        apply(diy, tile(wallpapers(diy), false));

        Bitmap set = HostWallpaper.bitmap;
        assertNotNull(set);
        // The applied bitmap is sized to the display's width and height.
        assertEquals(diy.getResources().getDisplayMetrics().widthPixels, set.getWidth());
        assertEquals(diy.getResources().getDisplayMetrics().heightPixels, set.getHeight());
        Bitmap file = BitmapFactory.decodeFile(diy.getCacheDir() + "/jarvis_wallpaper.jpeg");
        // The centre pixel of the applied bitmap must match the file saved as
        // jarvis_wallpaper.jpeg in the cache directory.
        assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2), set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // Home's window must now show the wallpaper behind it.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        // Without colour sync the theme keeps its colours.
        assertEquals(color1, Constants.getColor1(diy));

        // A download that fails applies nothing, not even the wallpaper downloaded before.
        HostWallpaper.bitmap = null;
        Constants.BASE_URL = TestHost.server() + "none/";
        // Clearing old toasts keeps the earlier "Wallpaper set" from ending the wait below.
        ShadowToast.reset();
        tile(wallpapers(diy), false).performClick();
        String missing = diy.getString(R.string.wallpaper_file_missing);
        // The wait stops on either toast, so a wrong success fails on the next assertion instead
        // of timing out.
        TestHost.waitFor(() -> missing.equals(ShadowToast.getTextOfLatestToast())
                || "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertNull(HostWallpaper.bitmap);
    }

    @Test
    public void colourSyncStoresTheWallpaperColoursAndReThemesEveryPage() {
        WallBackDIYActivity diy = openDiy();
        WallpaperSmallFragment f = wallpapers(diy);
        // The six actions that colour sync is expected to broadcast; one receiver is registered
        // for each and records what it receives.
        List<String> actions = Arrays.asList("load_home_icons", MyBroadcast.MAIN_ACTIVITY_CHANGES,
                MyBroadcast.GLOBAL_SEARCH_APPLY_THEME, "relog_home_top", MyBroadcast.APPLY_CHANGES_ALL_APPS,
                MyBroadcast.RELOAD_CATEGORY_PAGE);
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        for (String action : actions) LocalBroadcastManager.getInstance(diy).registerReceiver(receiver, new IntentFilter(action));

        f.sync_wallpaper_color.performClick();
        assertTrue(Constants.isWallpaperColorSync(diy));
        apply(diy, tile(f, false));

        // The expected colour is derived from the recorded bitmap in the same way as the shadow's
        // getWallpaperColors.
        int primary = WallpaperColors.fromBitmap(HostWallpaper.bitmap).getPrimaryColor().toArgb();
        assertEquals(primary, Constants.getColor1(diy));
        assertEquals(primary, Constants.getColorJarvis(diy));
        assertEquals(primary, Constants.getPulseColor(diy));
        assertEquals(primary, Constants.getBackColor(diy));
        // Colour sync sets the second colour to a fixed light grey rather than a wallpaper colour.
        assertEquals(Color.parseColor("#efefef"), Constants.getColor2(diy));
        assertTrue(received.containsAll(actions));
    }

    @Test
    public void paidWallpaperOpensThePremiumDialogUnlessPurchased() {
        WallBackDIYActivity diy = openDiy();
        WallpaperSmallFragment f = wallpapers(diy);

        // A locked tile opens the "Premium" dialog, applies nothing and leaves the list visible.
        tile(f, true).performClick();
        TestHost.settle(1000);
        assertEquals("Premium", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(Constants.isWallpaperShowing(diy));
        assertEquals(View.VISIBLE, f.recyler_view.getVisibility());

        // commit writes synchronously, so the new activity built next reads the purchase flag.
        MyApplication.getPrefs(diy).edit().putBoolean("item_purchased", true).commit();
        WallBackDIYActivity paid = Robolectric.buildActivity(WallBackDIYActivity.class).setup().get();
        WallpaperSmallFragment all = wallpapers(paid);
        assertNotNull(tile(all, false));
        for (int i = 0; i < all.recyler_view.getChildCount(); i++) {
            // Once the item is purchased, no tile shows a lock icon.
            assertEquals(View.GONE, all.recyler_view.getChildAt(i).findViewById(R.id.lock_icon).getVisibility());
        }
        apply(paid, all.recyler_view.getChildAt(0).findViewById(R.id.imageView13));
        assertNotNull(HostWallpaper.bitmap);
    }

    @Test
    public void gradientNamesFollowTheSpinnerToPreviewAndHome() {
        WallBackDIYActivity diy = openDiy();
        // The names are listed in spinner order, so position i maps to names[i].
        String[] names = {"BOTTOM_TOP", "TOP_BOTTOM", "LEFT_RIGHT", "RIGHT_LEFT"};
        // Positions are walked from 3 down to 0 so each setSelection differs from the one before
        // it.
        for (int i = 3; i >= 0; i--) {
            diy.backgroundSpinner.setSelection(i);
            TestHost.settle(100);
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.valueOf(names[i]);
            assertEquals(names[i], Constants.getGradient(diy));
            assertEquals(orientation, ((GradientDrawable) WallBackDIYActivity.preview_Image.getDrawable()).getOrientation());
            assertEquals(orientation, homeBackground().getOrientation());
        }

        Constants.setGradient(diy, "LEFT_RIGHT");
        // A new DIY screen restores the spinner position from the stored name: LEFT_RIGHT is
        // position 2.
        assertEquals(2, Robolectric.buildActivity(WallBackDIYActivity.class).setup().get().backgroundSpinner.getSelectedItemPosition());
        Constants.setGradient(diy, "DIAGONAL");
        // An unknown gradient name makes the stored wallpaper drawable fall back to the BOTTOM_TOP
        // orientation.
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, ((GradientDrawable) Constants.getWallpaper(diy)).getOrientation());
    }
}
