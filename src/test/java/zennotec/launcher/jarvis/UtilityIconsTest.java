/*
 * Robolectric tests of the home screen's central icon and the four utility icons: voice assist,
 * flashlight, dialer, news feed and music, plus the tap counter kept in preferences. startHome
 * clears all preferences and the assist flag, then keeps the home controller in a field. Tests can
 * then cycle its lifecycle to play a return to home. Intents started by home are read through
 * nextStarted, and the target activity is built with that same intent, so each hand-off is
 * followed end to end.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.news.FeederBig;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;

@RunWith(RobolectricTestRunner.class)
public class UtilityIconsTest {

    /**
     * The controller, not just the activity, so tests can pause, stop, restart and resume home.
     */
    ActivityController<MainActivity> home;
    SharedPreferences prefs;

    @Before
    public void startHome() {
        TestHost.installApp("com.example.mail", "Mail");
        TestHost.phone();
        prefs = MyApplication.getPrefs(TestHost.context());
        // All keys are cleared, so KEY_CLICK_COUNT_2 starts absent and reads as its default.
        prefs.edit().clear().commit();
        // A static flag another test may leave true; the central-icon test checks it turning true
        // and back.
        JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
        home = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle(1000);
    }

    Intent nextStarted() {
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void centralIconStartsVoiceAssistAndTheCircleComesBackOnReturn() {
        HomeFragment.jarvis_icon.performClick();
        TestHost.settle(1500);
        // Starting assist hides the circle icon, and one tap counts once.
        assertFalse(HomeFragment.appIconVisible);
        assertEquals(1, prefs.getInt("KEY_CLICK_COUNT_2", 0));
        Intent intent = nextStarted();
        assertEquals(JarvisVoiceAssist.class.getName(), intent.getComponent().getClassName());

        // With no app answering a voice command, the assist activity shows a toast, sets its flag
        // and finishes at once.
        Activity assist = Robolectric.buildActivity(JarvisVoiceAssist.class, intent).setup().get();
        assertTrue(assist.isFinishing());
        assertEquals("No voice assistant found", ShadowToast.getTextOfLatestToast());
        assertTrue(JarvisVoiceAssist.JARVIS_ASSIST_SHOWING);

        // Resuming home clears the flag and, once its animation has run, shows the icon again.
        home.pause().resume();
        TestHost.settle(2000);
        assertFalse(JarvisVoiceAssist.JARVIS_ASSIST_SHOWING);
        assertTrue(HomeFragment.appIconVisible);
    }

    @Test
    public void voiceAssistHandsOnToAnInstalledAssistant() {
        Intent voice = new Intent(Intent.ACTION_VOICE_COMMAND);
        // Registers an activity for ACTION_VOICE_COMMAND; the assist activity then forwards that
        // action and finishes.
        shadowOf(TestHost.context().getPackageManager()).addResolveInfoForIntent(voice, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.example.voice";
            activityInfo.name = "com.example.voice.Listen";
        }});
        Activity assist = Robolectric.buildActivity(JarvisVoiceAssist.class).setup().get();
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(assist).getNextStartedActivity().getAction());
        assertTrue(assist.isFinishing());
    }

    @Test
    public void flashlightIconTogglesTheTorch() {
        // The device reports a flash, and camera "0" has one, so the first tap can switch the
        // torch on.
        shadowOf(TestHost.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = home.get().getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", chars);

        TestHost.tap(HomeFragment.util_icon_1);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Turning on also puts the flash_on text on the home label.
        assertEquals(TestHost.context().getString(R.string.flash_on), HomeFragment.jarvis_settings_text.getText().toString());
        TestHost.settle(500);
        TestHost.tap(HomeFragment.util_icon_1);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void flashlightOnADeviceWithoutFlashOnlySaysSo() {
        // Without the flash feature no camera is touched; a toast is the only result.
        shadowOf(TestHost.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        TestHost.tap(HomeFragment.util_icon_1);
        assertEquals(TestHost.context().getString(R.string.this_feature_is_incompatible_to_this_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialerIconHandsOnToThePhoneDialer() {
        TestHost.tap(HomeFragment.util_icon_2);
        Intent intent = nextStarted();
        assertEquals(DialerActivity.class.getName(), intent.getComponent().getClassName());
        // The dialer activity forwards ACTION_DIAL and finishes, so the user lands in the phone's
        // own dialer.
        Activity dialer = Robolectric.buildActivity(DialerActivity.class, intent).setup().get();
        assertEquals(Intent.ACTION_DIAL, shadowOf(dialer).getNextStartedActivity().getAction());
        assertTrue(dialer.isFinishing());

        TestHost.settle(1500);
        // A full stop and restart plays coming back from the dialer: the icon returns and the top
        // container is back at zero offset.
        home.pause().stop().restart().resume();
        TestHost.settle(2000);
        assertTrue(HomeFragment.appIconVisible);
        assertEquals(0f, HomeFragment.top_container.getTranslationY(), 0f);
    }

    Fragment feedWrapper() {
        // Looks the feed up by its fragment tags; null means the feed has been closed.
        HomeFragment homeFragment = (HomeFragment) home.get().getSupportFragmentManager().findFragmentByTag("home_fragment");
        return homeFragment.getChildFragmentManager().findFragmentByTag("feed_wrapper");
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new java.util.ArrayList<>();
        // Like SearchPanelTest's rows, only laid-out children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_article)).getText().toString());
        }
        return titles;
    }

    @Test
    public void newsIconShowsTheServedFeedAndItsSourcesAndClosesBackToHome() throws Exception {
        // Starts the server and returns its base URL, which the expected links and feed URLs below
        // are built from.
        String server = TestHost.server();
        TestHost.tap(HomeFragment.util_icon_3);
        TestHost.settle(1000);
        // While the feed is open the swipe catcher is gone.
        assertEquals(View.GONE, HomeFragment.swipeCatcher.getVisibility());
        View feed = feedWrapper().getView();
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        // Feeds load on worker threads against a real server, so the test polls until two rows are
        // bound.
        TestHost.waitFor(() -> list.getChildCount() == 2);
        assertTrue(titles(list).contains("City council opens new river park"));

        list.getChildAt(0).findViewById(R.id.single_list).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // An article opens a browser view whose link starts with the server's news page and a
        // "#world-" anchor.
        assertTrue(open.getDataString().startsWith(server + "news/index.html#world-"));

        feed.findViewById(R.id.settings_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup sources = dialog.findViewById(R.id.news_dialog_container);
        // The source list fills in asynchronously; four children are expected.
        TestHost.waitFor(() -> sources.getChildCount() == 4);
        // Sorted by country: India (Local Tech) comes first.
        sources.getChildAt(1).performClick();
        // The chosen source is stored as name, "---", then URL, for example "Local Tech---" +
        // server + "rss/tech.xml".
        assertEquals("Local Tech---" + server + "rss/tech.xml", Constants.getNewsSource(TestHost.context()));
        TestHost.waitFor(() -> titles(list).contains("Phone makers agree on one charger size"));

        // A load that is still running when the next one starts adds nothing when it answers late.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers after 1.5 s of real time with the sports feed, so its reply arrives after the
        // next load has finished.
        slow.createContext("/", ex -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
            byte[] rss = new URL(server + "rss/sports.xml").openStream().readAllBytes();
            ex.sendResponseHeaders(200, rss.length);
            ex.getResponseBody().write(rss);
            ex.close();
        });
        slow.start();
        // The slow source is refreshed, then the tech source is set and refreshed, so two loads
        // overlap and the older one answers last.
        Constants.setNewsSource(TestHost.context(), "Slow", "http://localhost:" + slow.getAddress().getPort() + "/");
        feed.findViewById(R.id.refresh_icon).performClick();
        Constants.setNewsSource(TestHost.context(), "Local Tech", server + "rss/tech.xml");
        feed.findViewById(R.id.refresh_icon).performClick();
        // 2.5 s of real time covers the slow reply, and the settle lets its result reach the main
        // looper.
        Thread.sleep(2500);
        TestHost.settle(500);
        slow.stop(0);
        // Still two items, and the tech headline is present, so the late sports reply changed
        // nothing.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(titles(list).contains("Phone makers agree on one charger size"));

        // Back closes the feed, removes its fragment and restores the swipe catcher at full scale.
        home.get().getOnBackPressedDispatcher().onBackPressed();
        TestHost.settle(1000);
        assertNull(feedWrapper());
        assertEquals(View.VISIBLE, HomeFragment.swipeCatcher.getVisibility());
        assertEquals(1f, HomeFragment.swipeCatcher.getScaleX(), 0f);
    }

    @Test
    public void aFeedThatNeverLoadsEndsInTheFailureTextAfterFiveRetries() throws Exception {
        String server = TestHost.server();
        Constants.setNewsSource(TestHost.context(), "Gone", server + "rss/missing.xml");
        TestHost.tap(HomeFragment.util_icon_3);
        TestHost.settle(1000);
        // The first child fragment of the wrapper holds the disclaimer text shown on failure.
        FeederBig feeder = (FeederBig) feedWrapper().getChildFragmentManager().getFragments().get(0);
        TextView disclaim = feeder.getView().findViewById(R.id.disclaim_text);
        String failed = TestHost.context().getString(R.string.failed_to_load_news);
        // waitFor allows up to 200 rounds of 100 ms looper time plus 50 ms real sleep, leaving
        // time for repeated loads to fail before the text shows.
        TestHost.waitFor(() -> failed.contentEquals(disclaim.getText()) && disclaim.getVisibility() == View.VISIBLE);

        // The close button removes the wrapper just as back does.
        feedWrapper().getView().findViewById(R.id.feed_close).performClick();
        TestHost.settle(500);
        assertNull(feedWrapper());
    }

    @Test
    public void musicIconEntersMusicModeSendsMediaKeysAndLeavingRestoresTheLabel() {
        // Entering music mode changes the home label and starts the media activity.
        TestHost.tap(HomeFragment.util_icon_4);
        assertEquals("M.U.S.I.C", HomeFragment.jarvis_settings_text.getText().toString());
        Intent intent = nextStarted();
        assertEquals(MediaWidgetActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MediaWidgetActivity> music = Robolectric.buildActivity(MediaWidgetActivity.class, intent).setup();
        // Each button sends a down and then an up, so two clicks give four events: play/pause down
        // and up, then next down and up.
        music.get().findViewById(R.id.media_play_pause).performClick();
        music.get().findViewById(R.id.media_next).performClick();
        List<KeyEvent> keys = shadowOf(music.get().getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
        assertEquals(4, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(3).getKeyCode());

        music.get().getOnBackPressedDispatcher().onBackPressed();
        music.pause().stop().destroy();
        // Leaving the media activity puts the home label back.
        assertEquals("J.A.R.V.I.S", HomeFragment.jarvis_settings_text.getText().toString());
    }

    @Test
    public void theAdCounterResetsOnThe26thCountedTapAndPurchasersAreNotCounted() {
        // Seeded at 24: the next tap is counted as 25, and the tap after that resets the counter
        // to 0 instead of storing 26.
        prefs.edit().putInt("KEY_CLICK_COUNT_2", 24).commit();
        TestHost.tap(HomeFragment.util_icon_2);
        assertEquals(25, prefs.getInt("KEY_CLICK_COUNT_2", -1));
        TestHost.tap(HomeFragment.util_icon_2);
        assertEquals(0, prefs.getInt("KEY_CLICK_COUNT_2", -1));
        TestHost.settle(100);

        // Once purchased, taps are not counted and the value stays 0.
        prefs.edit().putBoolean("item_purchased", true).commit();
        TestHost.tap(HomeFragment.util_icon_2);
        assertEquals(0, prefs.getInt("KEY_CLICK_COUNT_2", -1));
    }
}
