/*
 * Robolectric tests of the app drawer and the popups and sheets reached from it. They cover
 * sorting and launching, the info, add-to-home and uninstall rows, the sheet shown after dragging
 * a home slot, hiding and locking behind the purchase flag, and custom icons. Each test installs
 * fake packages through TestHost, starts the home activity, waits for the drawer's list, then
 * drives the views with clicks. reset clears broadcasts, the static app list and all preferences,
 * so no state carries over from one test to the next.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.UninstallActivity;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    private final Context context = TestHost.context();
    private MainActivity activity;
    private AllAppsFragment drawer;

    @Before
    public void reset() throws Exception {
        TestHost.freshBroadcasts();
        // The static list outlives a single test in the same process; clearing it lets waitForList
        // tell when the new drawer has loaded.
        AllAppsFragment.allAppsList = null;
        // commit is used because it writes synchronously, so the cleared preferences are in place
        // before the test starts.
        MyApplication.getPrefs(context).edit().clear().commit();
    }

    private void install(String pkg, String label, long installTime) {
        TestHost.installApp(pkg, label);
        // The last-installed sort follows these times, with higher values counted as newer.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).firstInstallTime = installTime;
    }

    private void startDrawer() {
        activity = TestHost.startHome();
        // The drawer is a child fragment of home, found by the tags the activity uses.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
        drawer = (AllAppsFragment) home.getChildFragmentManager().findFragmentByTag("all_apps_frag");
        waitForList(null);
    }

    // The drawer reads the apps on a worker thread and sets a new list on the main thread.
    private void waitForList(List<PInfo> old) {
        // Passing the old list makes this wait for a reload, meaning a new list object rather than
        // just a non-null one; the short settle then lets the adapter bind it.
        TestHost.waitFor(() -> AllAppsFragment.allAppsList != null && AllAppsFragment.allAppsList != old);
        TestHost.settle(100);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (PInfo app : AllAppsFragment.allAppsList) {
            // Only the tests' own packages count, so apps the environment already has are left
            // out.
            if (app.getPname().startsWith("com.example.")) labels.add(app.getAppname());
        }
        return labels;
    }

    // The view that holds a TextView with this text, e.g. a drawer cell or a popup row.
    private static View holderOf(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Searches depth first and returns the group that directly holds the matching
                // TextView, or null when there is none.
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return group;
                View found = holderOf(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View cell(String label) {
        View cell = holderOf(drawer.recyclerView, label);
        // Fails with the label in the message when the app has no cell.
        assertNotNull(label + " in the drawer", cell);
        return cell;
    }

    private ViewGroup popup() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    private void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Each click is followed by a settle, so posted work runs before the next check.
        TestHost.settle(300);
    }

    // Long-presses the app in the drawer and opens the options sheet from the popup's settings icon.
    private ViewGroup optionsSheet(String label) {
        cell(label).performLongClick();
        TestHost.settle(100);
        // Child 3 of the popup's first row is the settings icon; child 4 is app info, as the
        // second test shows.
        click(((ViewGroup) popup().getChildAt(0)).getChildAt(3));
        return ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_option_lay);
    }

    private boolean storedIcon() {
        // Serves as the sign that a custom icon file is in effect: false before the pick, true
        // after it, and false again after reset.
        return Constants.getAppIcon(context, "com.example.camera", "com.example.camera.Main", "", null) instanceof BitmapDrawable;
    }

    private String s(int id) {
        return context.getString(id);
    }

    @Test
    public void drawerListsAppsSortedOpensThemAndOpensItsPopups() {
        install("com.example.zeta", "Zeta", 3000);
        install("com.example.alpha", "alpha", 1000);
        install("com.example.mid", "Mid", 2000);
        startDrawer();
        assertEquals(R.id.all_apps_fragment_container, ((View) drawer.getView().getParent()).getId());
        // The alphabetical sort ignores case, so lowercase "alpha" comes before "Mid".
        assertEquals(Arrays.asList("alpha", "Mid", "Zeta"), labels());

        click(cell("Mid"));
        // A tap starts the package's explicit Main activity, which the shadow records rather than
        // launches.
        assertEquals(new ComponentName("com.example.mid", "com.example.mid.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        click(drawer.sortText);
        // Kept so that waitForList can tell the re-sorted list from the current one.
        List<PInfo> old = AllAppsFragment.allAppsList;
        click(holderOf(popup(), s(R.string.by_last_installed)));
        waitForList(old);
        // Newest install first, following the times 3000, 2000 and 1000.
        assertEquals(Arrays.asList("Zeta", "Mid", "alpha"), labels());
        // This also checks the adapter, not just the static list: the first bound row shows Zeta.
        assertEquals("Zeta", ((TextView) drawer.recyclerView.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        click(drawer.sortText);
        old = AllAppsFragment.allAppsList;
        click(holderOf(popup(), s(R.string.alphabetic_arrange)));
        waitForList(old);
        assertEquals(Arrays.asList("alpha", "Mid", "Zeta"), labels());

        cell("Zeta").performLongClick();
        TestHost.settle(100);
        assertNotNull(holderOf(popup(), "Zeta"));

        Constants.setColor2(context, Color.RED);
        // The broadcast makes the drawer reapply its colours, and the title takes colour 2.
        MyBroadcast.apply_changes_all_apps(context);
        TestHost.settle(100);
        assertEquals(Color.RED, drawer.allAppsTitle.getCurrentTextColor());
    }

    @Test
    public void drawerPopupRowsOpenInfoAddToHomeAndUninstall() {
        install("com.example.mail", "Mail", 1000);
        startDrawer();

        cell("Mail").performLongClick();
        TestHost.settle(100);
        click(((ViewGroup) popup().getChildAt(0)).getChildAt(4));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());

        cell("Mail").performLongClick();
        TestHost.settle(100);
        click(holderOf(popup(), s(R.string.add_to_home)));
        // A home entry is the tag, package, activity and user joined by "//".
        assertTrue(new ArrayHelper(context).getArray("home_array_new")
                .contains("TAG_APP//com.example.mail//com.example.mail.Main//" + Process.myUserHandle()));

        cell("Mail").performLongClick();
        TestHost.settle(100);
        click(holderOf(popup(), s(R.string.uninstall_str)));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(context, UninstallActivity.class), uninstall.getComponent());
        // The uninstall activity is run on its own, because the shadow only records the intent
        // that would start it.
        UninstallActivity uninstaller = Robolectric.buildActivity(UninstallActivity.class, uninstall).setup().get();
        Intent delete = shadowOf(uninstaller).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.mail", delete.getDataString());
        assertTrue(uninstaller.isFinishing());
    }

    // Holds the first home slot until the long press starts a drag, then drops it on the centre icon.
    private ViewGroup dropSheet(HomeFragment home) {
        View slot = HomeFragment.app_container_1;
        Dialog before = ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the 1.2 s settle lets the long press fire and start the drag.
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestHost.settle(1200);
        // The drop goes straight to home's drag listener, with the slot as local state, as a real
        // drag would carry it.
        home.onDrag(activity.findViewById(R.id.split_settings_icon),
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(slot).build());
        // Waits for a newer dialog than the one that existed before the press.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        TestHost.settle(100);
        return ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_option_lay);
    }

    private String slot0() {
        return new ArrayHelper(context).getArray("home_array_new").get(0);
    }

    @Test
    public void homeLongPressShowsShortcutsAndTheDropSheetRowsWork() {
        install("com.whatsapp", "WhatsApp", 1000);
        install("com.example.maps", "Maps", 2000);
        // The shortcut builder takes its package from the context, so this wrapper makes the
        // shortcut belong to com.whatsapp.
        Context whatsapp = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.whatsapp";
            }
        };
        shadowOf(context.getSystemService(LauncherApps.class)).addDynamicShortcut(new ShortcutInfo.Builder(whatsapp, "chat")
                .setShortLabel("New chat").setIntent(new Intent(Intent.ACTION_SEND)).build());
        startDrawer();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
        // The first home slot starts as WhatsApp with no user part, unlike the entries written
        // later in this test.
        assertEquals("TAG_APP//com.whatsapp//com.whatsapp.Main", slot0());

        ViewGroup sheet = dropSheet(home);
        // The drag also opens the app's shortcuts popup, and tapping a shortcut closes that popup.
        click(holderOf(popup(), "New chat"));
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());
        click(holderOf(sheet, s(R.string.play_store_str)));
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
        click(holderOf(dropSheet(home), s(R.string.app_info)));
        assertEquals("package:com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
        click(holderOf(dropSheet(home), s(R.string.uninstall_str)));
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getStringExtra("package_name"));

        click(holderOf(dropSheet(home), s(R.string.change_app)));
        click(holderOf(ShadowDialog.getLatestDialog().findViewById(R.id.recyler_view), "Maps"));
        // Changing the app rewrites the slot with the user appended.
        assertEquals("TAG_APP//com.example.maps//com.example.maps.Main//" + Process.myUserHandle(), slot0());

        click(holderOf(dropSheet(home), s(R.string.make_folder)));
        // A folder slot holds the folder tag and the key of its own list; that list holds the
        // former app, with the package in place of the activity.
        String[] folder = slot0().split("//");
        assertEquals(Constants.TAG_FOLDER, folder[0]);
        assertEquals(Arrays.asList("TAG_APP//com.example.maps//com.example.maps"), new ArrayHelper(context).getArray(folder[1]));
        click(holderOf(dropSheet(home), s(R.string.remove_str)));
        // Removing leaves an empty marker in both parts instead of deleting the slot.
        assertEquals("TAG_EMPTY//TAG_EMPTY", slot0());
    }

    @Test
    public void hideAndLockNeedThePurchaseAndHiddenAppsLeaveTheDrawer() {
        install("com.example.mail", "Mail", 1000);
        install("com.example.maps", "Maps", 2000);
        startDrawer();

        click(holderOf(optionsSheet("Mail"), s(R.string.hide_app_str)));
        // Without the purchase flag, choosing hide first shows the upsell dialog.
        AlertDialog premium = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        click(premium.getButton(AlertDialog.BUTTON_POSITIVE));
        // There is no billing here, so accepting shows the not-available toast and the flag stays
        // false.
        assertEquals(s(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isItemPurchased(context));
        click(holderOf(optionsSheet("Mail"), s(R.string.lock_str)));
        // Lock also asks for the purchase, and neither the hidden list nor the locked list
        // changes.
        assertTrue(ShadowAlertDialog.getLatestDialog() != premium && ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(Constants.getHiddenAppsList(context).isEmpty());
        assertTrue(Constants.getLockedList(context).isEmpty());

        // With the flag set in preferences, lock and unlock take effect at once.
        MyApplication.getPrefs(context).edit().putBoolean("item_purchased", true).commit();
        click(holderOf(optionsSheet("Mail"), s(R.string.lock_str)));
        assertEquals(Arrays.asList("com.example.mail"), Constants.getLockedList(context));
        click(holderOf(optionsSheet("Mail"), s(R.string.unlock_str)));
        assertTrue(Constants.getLockedList(context).isEmpty());

        // The app is put on home first, to check that hiding also takes it off home.
        Constants.addAppToHome(context, "com.example.mail", "com.example.mail.Main", "", false, 0, false);
        List<PInfo> old = AllAppsFragment.allAppsList;
        click(holderOf(optionsSheet("Mail"), s(R.string.hide_app_str)));
        waitForList(old);
        assertEquals(Arrays.asList("com.example.mail"), Constants.getHiddenAppsList(context));
        assertEquals(Arrays.asList("Maps"), labels());
        assertNull(holderOf(drawer.recyclerView, "Mail"));
        // After hiding, no home entry mentions the package.
        assertFalse(new ArrayHelper(context).getArray("home_array_new").toString().contains("com.example.mail"));
    }

    @Test
    public void editIconSavesAPickedImageThatIconsUseAndResetDropsIt() throws Exception {
        install("com.example.camera", "Camera", 1000);
        startDrawer();
        int[] homeReloads = {0};
        // Counts home reload broadcasts, so the test can check that each icon change sends exactly
        // one.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                homeReloads[0]++;
            }
        }, new IntentFilter("load_home_icons"));

        click(holderOf(optionsSheet("Camera"), s(R.string.edit_app_icon)));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(context, EditIconActivity.class), edit.getComponent());
        assertEquals("com.example.camera", edit.getStringExtra("packagename"));
        assertEquals("com.example.camera.Main", edit.getStringExtra("launchname"));
        EditIconActivity editor = Robolectric.buildActivity(EditIconActivity.class, edit).setup().get();
        assertEquals("Camera", ((TextView) editor.findViewById(R.id.edit_icon_name)).getText().toString());

        assertFalse(storedIcon());
        click(editor.findViewById(R.id.edit_icon_pick));
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 PNG, served at a content URI, is the image the pick returns.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://images/1");
        shadowOf(context.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        List<PInfo> old = AllAppsFragment.allAppsList;
        // Delivers the pick result to the editor as the system chooser would.
        shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(image));
        // The icon change also reloads the drawer, and the test waits for its new list.
        waitForList(old);

        // Custom icons are saved in files/icons, named after the package.
        File icon = new File(new File(context.getFilesDir(), "icons"), "com.example.camera.png");
        assertTrue(icon.exists());
        assertEquals(1, homeReloads[0]);
        assertTrue(storedIcon());
        // The reloaded drawer entry carries the custom bitmap as well.
        for (PInfo app : AllAppsFragment.allAppsList) {
            if (app.getPname().equals("com.example.camera")) assertTrue(app.getIcon() instanceof BitmapDrawable);
        }

        click(editor.findViewById(R.id.edit_icon_reset));
        assertFalse(icon.exists());
        assertFalse(storedIcon());
        // Reset sends a second home reload.
        assertEquals(2, homeReloads[0]);
    }
}
