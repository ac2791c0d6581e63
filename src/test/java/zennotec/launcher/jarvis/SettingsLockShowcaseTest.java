/*
 * Robolectric tests of the settings page reached from home, the double-tap lock, and the
 * first-launch showcase. openSettings takes the intent that home started and builds SettingsPage
 * with it, while the home activity stays alive. Each change on that page is then checked on home
 * through static HomeFragment views. resetStatics clears flags, notification counts and broadcast
 * receivers left by earlier tests so each home starts from the same state.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;


import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomsheet.BottomSheetDialog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.settings.SettingsPage;

@RunWith(RobolectricTestRunner.class)
public class SettingsLockShowcaseTest {

    @Before
    public void resetStatics() throws Exception {
        TestHost.freshBroadcasts();
        // Both flags are statics that other tests may leave set; the showcase test and the
        // clock-battery check expect them false.
        HomeFragment.onResumeAnimationAfterClick = false;
        Constants.showClockBatteryAnimDialog = false;
        // Emptied so a notification badge shows only for packages a test adds itself.
        MyNotificationService.notiCountsList.clear();
    }

    private static SettingsPage openSettings(Activity from) {
        // Consumes one started intent and fails unless it targets SettingsPage, so each route to
        // settings must start it exactly once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsPage.class, intent).setup().get();
    }

    private static void doubleTapHome() {
        long t = SystemClock.uptimeMillis();
        // Touches 2 px inside the bottom-right corner of bottom_container, away from the point
        // used for the long press.
        float x = HomeFragment.bottom_container.getWidth() - 2, y = HomeFragment.bottom_container.getHeight() - 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Down, up, down, up at 0, 60, 120 and 180 ms: two quick taps that home treats as a double
        // tap.
        for (int i = 0; i < 4; i++) {
            HomeFragment.bottom_container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], x, y, 0));
        }
        TestHost.settle(100);
    }

    private static TapTargetView showcase(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are searched; null means no showcase is on
        // screen.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void labelSavedInSettingsShowsOnHome() {
        MainActivity home = TestHost.startHome();
        // Tapping the home label is one route that opens settings.
        HomeFragment.jarvis_text_lay.performClick();
        SettingsPage page = openSettings(home);

        ((EditText) page.findViewById(R.id.home_text_edit)).setText("Friday");
        // Saving pushes the typed text straight to the label on the still-running home.
        page.findViewById(R.id.save_home_text).performClick();

        assertEquals("Friday", HomeFragment.jarvis_settings_text.getText().toString());
    }

    @Test
    public void settingsOpensFromTheIconAndALongPressAndDrivesHome() {
        TestHost.installApp("com.example.mail", "Mail");
        TestHost.phone();
        // Built here rather than through startHome so the controller is kept for the pause and
        // resume that stand for returning to home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        TestHost.settle(1000);
        Constants.addAppToHome(home, "com.example.mail", "com.example.mail.Main", null, true, 0, true);
        // Listing Mail's package makes the badge on its home slot visible, which the notification
        // switch later hides.
        MyNotificationService.notiCountsList.add("com.example.mail");
        TestHost.settle(1000);
        assertEquals(View.VISIBLE, HomeFragment.app_container_1.findViewWithTag("home_noti_icon").getVisibility());

        home.findViewById(R.id.settings_2).performClick();
        TestHost.settle(500);
        openSettings(home);
        long t = SystemClock.uptimeMillis();
        // A down with no up, held for a second of looper time, is a long press on
        // bottom_container, the second route to settings.
        HomeFragment.bottom_container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestHost.settle(1000);
        openSettings(home);
        HomeFragment.jarvis_text_lay.performClick();
        SettingsPage page = openSettings(home);

        ViewGroup pulse = home.findViewById(R.id.pulse_lay);
        // While pulse is on its layout holds one child; turning the switch off removes it at once.
        assertEquals(1, pulse.getChildCount());
        page.findViewById(R.id.pulse_switch).performClick();
        assertEquals(0, pulse.getChildCount());

        page.findViewById(R.id.notification_switch).performClick();
        TestHost.settle(1000);
        assertEquals(View.GONE, HomeFragment.app_container_1.findViewWithTag("home_noti_icon").getVisibility());

        // This button sends the user to the system's notification-listener settings.
        page.findViewById(R.id.notification_access).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // "None" keeps the slots where they are on the way back; the default animation 1 moves them.
        ((RadioGroup) page.findViewById(R.id.return_anim_group)).getChildAt(0).performClick();
        // The slot position is recorded before returning so "None" can be shown to leave it in
        // place.
        float x = HomeFragment.app_container_1.getX();
        // This button finishes settings; the pause and resume below play the return to home.
        page.findViewById(R.id.clock_battery_anim).performClick();
        assertTrue(page.isFinishing());
        controller.pause().resume();
        // The slot has not moved by more than half a pixel, and the clock-battery sheet is showing
        // with its flag already consumed.
        assertEquals(x, HomeFragment.app_container_1.getX(), 0.5f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Constants.showClockBatteryAnimDialog);
    }

    @Test
    public void doubleTapLocksThroughTheService() {
        MainActivity home = TestHost.startHome();
        // The setting is a colon-separated list; our service sits second behind another app's, so
        // the check must look through every entry.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Reader:" + new ComponentName(home, MyAccService.class).flattenToShortString());
        MyAccService service = Robolectric.setupService(MyAccService.class);

        doubleTapHome();

        // Exactly one global action, the lock screen, and no prompt dialog.
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void doubleTapWithTheServiceOffAsksToEnableIt() {
        MainActivity home = TestHost.startHome();
        // Another app's service being on does not count.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Reader");
        MyAccService service = Robolectric.setupService(MyAccService.class);

        doubleTapHome();

        // Nothing is performed; instead a dialog whose positive button opens the system
        // accessibility settings.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle(100);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void showcaseOnceOnFirstLaunchUnlessPurchased() {
        // A purchased copy never shows the showcase, even after three seconds.
        MyApplication.getPrefs(TestHost.context()).edit().putBoolean("item_purchased", true).commit();
        MainActivity paid = TestHost.startHome();
        TestHost.settle(3000);
        assertNull(showcase(paid));
        // Cleared again so the next home is an unpaid first launch.
        MyApplication.getPrefs(TestHost.context()).edit().putBoolean("item_purchased", false).commit();

        MainActivity home = TestHost.startHome();
        TestHost.settle(3000);
        TapTargetView target = showcase(home);
        View settings = home.findViewById(R.id.settings_2);
        int[] at = new int[2];
        settings.getLocationInWindow(at);
        // Centre of the settings icon in window coordinates, where the showcase's target circle
        // sits.
        float x = at[0] + settings.getWidth() / 2f, y = at[1] + settings.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Tapping the target opens settings, as openSettings checks, and marks first launch as
        // done.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.settle(100);
        openSettings(home);
        assertFalse(MyApplication.getPrefs(home).getBoolean("first_launch", true));

        MainActivity again = TestHost.startHome();
        TestHost.settle(3000);
        // With first_launch now false, a later home shows no showcase.
        assertNull(showcase(again));
    }
}
