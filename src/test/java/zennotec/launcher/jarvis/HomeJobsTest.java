/*
 * Robolectric tests for the home screen: seeding from the table apps, launching on tap, credential
 * checks for locked apps, drag and drop between slots and into folders, the empty-slot menu,
 * notification badges, the animation on coming back, and pruning of removed or hidden apps. The
 * home's state is the persisted list "home_array_new", with one string per slot of the form
 * tag//package//activity and an optional //user part. The tests change that list through
 * ArrayHelper and read it back through home(). The static helpers installTableApps, home,
 * seededHome, slot and started are also used by FolderFragmentTest.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

/** The home screen jobs, from MainActivity's home with apps of fillWithEmpty's table. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The entry an empty slot holds, where both the tag and the value are TAG_EMPTY.
     */
    static final String EMPTY = "TAG_EMPTY//TAG_EMPTY";
    /**
     * An app entry with no user part: tag, package and activity joined by "//".
     */
    static final String WHATSAPP = "TAG_APP//com.whatsapp//com.whatsapp.Main";

    @Before
    public void resetStatics() {
        TestHost.freshBroadcasts();
        // These statics are set to known values before each test because the tests read and assert
        // them. With this flag false, a resume without a tap plays nothing.
        HomeFragment.onResumeAnimationAfterClick = false;
        MyNotificationService.notiCountsList = new ArrayList<>();
        AllAppsFragment.allAppsList = null;
    }

    // Table apps: whatsapp and chrome go to home (chrome's stored activity is not the one
    // installed); gmail, chrome and four more go into "firstfolder".
    static void installTableApps() {
        // Each package is installed with the text after its last dot as its label, so
        // "com.google.android.videos" becomes "videos", the label the folder grid shows first.
        for (String pkg : new String[]{"com.whatsapp", "com.android.chrome", "com.google.android.gm",
                "com.google.android.videos", "com.google.android.apps.docs", "com.google.android.apps.photos"}) {
            TestHost.installApp(pkg, pkg.substring(pkg.lastIndexOf('.') + 1));
        }
    }

    static ArrayList<String> home() {
        // Reads the persisted list afresh on each call, so callers see what the app saved since
        // the last read.
        return new ArrayHelper(TestHost.context()).getArray("home_array_new");
    }

    /**
     * Waits until index 13 holds the folder entry, which the seeding writes, then settles 500 ms
     * so the slots are drawn.
     */
    static MainActivity seededHome() throws InterruptedException {
        installTableApps();
        MainActivity activity = TestHost.startHome();
        TestHost.waitFor(() -> home().get(13).equals("TAG_FOLDER//firstfolder"));
        TestHost.settle(500);
        return activity;
    }

    static ViewGroup slot(MainActivity activity, int i) {
        // Each slot is a ViewGroup whose first child is an ImageView for an app or a FlowLayout
        // preview for a folder.
        return ((HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment")).homeIconsLays.get(i);
    }

    static String started(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reports only a launch
        // since the previous call and gives null when there was none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().flattenToShortString();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void firstStartSeedsTableAppsAndTheFolderAndDrawsThem() throws Exception {
        MainActivity activity = seededHome();

        ArrayList<String> home = home();
        // Fourteen slots: whatsapp at 0, gmail at 1, chrome at 2 with its stored activity, and an
        // empty slot at 3.
        assertEquals(14, home.size());
        assertEquals(WHATSAPP, home.get(0));
        assertEquals("TAG_APP//com.google.android.gm//com.google.android.gm.ConversationListActivityGmail", home.get(1));
        assertEquals("TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main", home.get(2));
        assertEquals(EMPTY, home.get(3));
        // The folder keeps only its installed apps; the preview shows four of the five, two a row.
        assertEquals(5, new ArrayHelper(activity).getArray("firstfolder").size());
        assertNotNull(((ImageView) slot(activity, 0).getChildAt(0)).getDrawable());
        FlowLayout preview = (FlowLayout) slot(activity, 13).getChildAt(0);
        assertEquals(4, preview.getChildCount());
        // Two previews to a row: child 1 shares child 0's top and sits to its right, and child 2
        // starts a lower row at child 0's left.
        assertEquals(preview.getChildAt(0).getTop(), preview.getChildAt(1).getTop());
        assertTrue(preview.getChildAt(1).getLeft() > preview.getChildAt(0).getLeft());
        assertTrue(preview.getChildAt(2).getTop() > preview.getChildAt(0).getTop());
        assertEquals(preview.getChildAt(0).getLeft(), preview.getChildAt(2).getLeft());
    }

    @Test
    public void tapOnAppSlotStartsItOrItsLaunchActivity() throws Exception {
        MainActivity activity = seededHome();

        TestHost.tap(slot(activity, 0));
        assertEquals("com.whatsapp/.Main", started(activity));
        // Chrome's stored activity does not resolve here, so its launch intent opens.
        TestHost.tap(slot(activity, 2));
        assertEquals("com.android.chrome/.Main", started(activity));

        // A quick swipe across an icon opens nothing.
        View icon = slot(activity, 0);
        // The finger moves 50 px sideways in 50 ms (from x=10 to x=60) before lifting, which
        // counts as a swipe and not a tap.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 10, 0));
        assertNull(started(activity));
    }

    @Test
    public void lockedAppAsksForTheDeviceCredentialFirst() throws Exception {
        MainActivity activity = seededHome();
        // Whatsapp is now locked, but the keyguard does not yet report a secure device.
        Constants.addApptoLock(activity, "com.whatsapp");
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        // No credential on the device: opens directly.
        TestHost.tap(slot(activity, 0));
        assertEquals("com.whatsapp/.Main", started(activity));

        // Once the device reports a credential, a tap shows a prompt and launches nothing until
        // the session succeeds.
        shadowOf(keyguard).setIsDeviceSecure(true);
        TestHost.tap(slot(activity, 0));
        assertNull(started(activity));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestHost.settle(100);
        assertEquals("com.whatsapp/.Main", started(activity));

        // A failed check opens nothing; an app that is not locked opens directly.
        TestHost.tap(slot(activity, 0));
        // The session ends with error code 10 and the text "cancelled", and the launch is dropped.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelled");
        TestHost.settle(100);
        assertNull(started(activity));
        TestHost.tap(slot(activity, 1));
        assertEquals("com.google.android.gm/.Main", started(activity));
    }

    @Test
    public void dragSwapsSlotsAndDropOnFolderMovesTheApp() throws Exception {
        MainActivity activity = seededHome();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");

        // Long press on the app slot starts its drag; drop it on the empty slot 5.
        ViewGroup whatsapp = slot(activity, 0);
        long now = SystemClock.uptimeMillis();
        // The press is held through a 600 ms settle with no release, which leaves the slot tagged
        // HOME_APPS_DRAG_TAG as a drag source.
        whatsapp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestHost.settle(600);
        assertEquals("HOME_APPS_DRAG_TAG", whatsapp.getTag());
        // onDrag is called directly with a DROP event whose local state is the dragged slot.
        // Dropping on empty slot 5 swaps the two entries.
        home.onDrag(slot(activity, 5), DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(whatsapp).build());
        assertEquals(EMPTY, home().get(0));
        assertEquals(WHATSAPP, home().get(5));

        // The empty slot 0 now opens its menu, not the app that was there.
        TestHost.tap(slot(activity, 0));
        assertNull(started(activity));

        // An app dropped on the folder goes into its list and leaves an empty slot.
        ViewGroup moved = slot(activity, 5);
        moved.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestHost.settle(600);
        // A drop on folder slot 13 appends the entry to the end of "firstfolder" and empties slot
        // 5.
        home.onDrag(slot(activity, 13), DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(moved).build());
        assertEquals(EMPTY, home().get(5));
        ArrayList<String> folder = new ArrayHelper(activity).getArray("firstfolder");
        assertEquals(WHATSAPP, folder.get(folder.size() - 1));
    }

    @Test
    public void emptySlotMenuAddsAnAppOrMakesAFolder() throws Exception {
        MainActivity activity = seededHome();
        // With a single docs entry in allAppsList, the picker's first row is docs.
        AllAppsFragment.allAppsList = new ArrayList<>(Arrays.asList(
                new PInfo("docs", "com.google.android.apps.docs", "com.google.android.apps.docs.Main", null, Process.myUserHandle())));

        // A click on empty slot 4 opens the popup. Child 0 of popup_container adds an app and
        // child 1 makes a folder.
        slot(activity, 4).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_container)).getChildAt(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TestHost.settle(100);
        RecyclerView apps = picker.findViewById(R.id.recyler_view);
        apps.getChildAt(0).performClick();
        TestHost.settle(500);
        // The saved entry ends with the string form of Process.myUserHandle(), and parseUserHandle
        // turns that fourth part back into the same handle.
        String entry = "TAG_APP//com.google.android.apps.docs//com.google.android.apps.docs.Main//" + Process.myUserHandle();
        assertEquals(entry, home().get(4));
        assertEquals(Process.myUserHandle(), Constants.parseUserHandle(activity, entry.split("//")[3]));
        assertNotNull(((ImageView) slot(activity, 4).getChildAt(0)).getDrawable());
        TestHost.tap(slot(activity, 4));
        assertEquals("com.google.android.apps.docs/.Main", started(activity));

        slot(activity, 6).performClick();
        menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_container)).getChildAt(1).performClick();
        TestHost.settle(100);
        assertTrue(home().get(6).startsWith("TAG_FOLDER//"));
        assertTrue(slot(activity, 6).getChildAt(0) instanceof FlowLayout);
    }

    @Test
    public void notificationsShowAndHideTheBadge() throws Exception {
        MainActivity activity = seededHome();
        // The badge is found by its tag inside the slot and starts hidden.
        View badge = slot(activity, 0).findViewWithTag("home_noti_icon");
        assertEquals(View.GONE, badge.getVisibility());

        MyNotificationService service = Robolectric.setupService(MyNotificationService.class);
        Notification notification = new Notification.Builder(activity, "c").build();
        shadowOf(service).addActiveNotification("com.whatsapp", 1, notification);
        // The posted argument is null, yet the counts list holds com.whatsapp, so the list comes
        // from the active notifications added on the shadow.
        service.onNotificationPosted(null);
        TestHost.settle(200);
        assertEquals(Arrays.asList("com.whatsapp"), MyNotificationService.notiCountsList);
        assertEquals(View.VISIBLE, slot(activity, 0).findViewWithTag("home_noti_icon").getVisibility());
        assertEquals(View.GONE, slot(activity, 1).findViewWithTag("home_noti_icon").getVisibility());

        // After all notifications are cancelled, the removal call leaves no package to badge.
        service.cancelAllNotifications();
        service.onNotificationRemoved(null);
        TestHost.settle(200);
        assertEquals(View.GONE, slot(activity, 0).findViewWithTag("home_noti_icon").getVisibility());

        // Badges off: none shows.
        MyApplication.getPrefs(activity).edit().putString("notification", "off").apply();
        shadowOf(service).addActiveNotification("com.whatsapp", 1, notification);
        service.onNotificationPosted(null);
        TestHost.settle(200);
        assertEquals(View.GONE, slot(activity, 0).findViewWithTag("home_noti_icon").getVisibility());
    }

    @Test
    public void comingBackAfterALaunchPlaysTheChosenAnimation() throws Exception {
        installTableApps();
        TestHost.phone();
        // The activity is built through a controller so the test can pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestHost.waitFor(() -> home().get(0).equals(WHATSAPP));
        TestHost.settle(500);

        // Without a launch, coming back plays nothing.
        controller.pause().resume();
        assertEquals(1f, HomeFragment.util_icon_1.getScaleX(), 0f);

        TestHost.tap(slot(activity, 0));
        controller.pause().resume();
        // After a tap, the resume starts util_icon_1 at scale 0.1 with app_container_1 shifted,
        // and 2000 ms later both are back at rest.
        assertEquals(0.1f, HomeFragment.util_icon_1.getScaleX(), 0f);
        assertNotEquals(0f, HomeFragment.app_container_1.getTranslationX());
        TestHost.settle(2000);
        assertEquals(1f, HomeFragment.util_icon_1.getScaleX(), 0f);
        assertEquals(0f, HomeFragment.app_container_1.getTranslationX(), 0f);
    }

    @Test
    public void loadHomePrunesGoneAndHiddenApps() throws Exception {
        MainActivity activity = seededHome();
        ArrayHelper helper = new ArrayHelper(activity);
        ArrayList<String> home = home();
        // Slot 3 gets a package that is not installed, and the folder gets that package, gmail and
        // docs, with docs then marked hidden.
        home.set(3, "TAG_APP//com.gone//com.gone.Main");
        helper.saveArray("home_array_new", home);
        helper.saveArray("firstfolder", new ArrayList<>(Arrays.asList("TAG_APP//com.gone//com.gone.Main",
                "TAG_APP//com.google.android.gm//com.google.android.gm.Main", "TAG_APP//com.google.android.apps.docs//x")));
        Constants.addAppTohiddenList(activity, "com.google.android.apps.docs");

        zennotec.launcher.MyBroadcast.loadHomeIcon(activity);
        TestHost.settle(100);
        // After the reload, the missing app's slot becomes EMPTY, the folder keeps only gmail, and
        // its preview shows one child.
        assertEquals(EMPTY, home().get(3));
        assertEquals(Arrays.asList("TAG_APP//com.google.android.gm//com.google.android.gm.Main"), helper.getArray("firstfolder"));
        assertEquals(1, ((ViewGroup) slot(activity, 13).getChildAt(0)).getChildCount());

        // addAppToHome without a location takes the first empty slot; "null" adds no user part.
        Constants.addAppToHome(activity, "com.whatsapp", "com.whatsapp.Main", "null", false, 0, true);
        assertEquals(WHATSAPP, home().get(3));
        // The string "null" parses to no user handle, which matches an entry saved without a user
        // part.
        assertNull(Constants.parseUserHandle(activity, "null"));
    }
}
