/*
 * Robolectric tests that start the launcher's home screen through TestHost and drive the widget
 * page held in JarvisHomeWidget.mainLay, along with the category page beside it. Each test clicks
 * or touches views, then lets queued work run with TestHost.settle or polls with TestHost.waitFor.
 * It then reads back view text, the latest popup, started intents, toasts or stored preferences.
 * The weather tests rely on TestHost.server() to answer the IP lookup and weather requests, and
 * point Constants.BASE_URL under an unanswered "none/" path to make those requests fail. Local
 * broadcast receivers are reset around every test.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.jarviswidgets.JarvisHomeWidget;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** The widgets page on top of home and the category page beside it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPageTest {

    /**
     * Application context from TestHost, used here to read strings, system services and
     * preferences.
     */
    private final Context ctx = TestHost.context();

    /**
     * Robolectric keeps library statics between tests: the pages that earlier tests left running
     * would still get this test's local broadcasts, so they are dropped before and after.
     */
    @Before
    @After
    public void dropLeftoverReceivers() throws Exception {
        TestHost.freshBroadcasts();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * under root has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The cast is needed because Robolectric's shadow of Application is what records the latest
     * popup window.
     */
    private static Application app() {
        return (Application) TestHost.context();
    }

    /**
     * Fails with NullPointerException if no popup has been shown yet, and by assertion if the
     * latest one was dismissed.
     */
    private static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * The scale is 100, so level is the percent itself (45 gives "45%"). Temperature is in tenths
     * of a degree, so 312 is shown as "31.2°C". Settling lets the widget's receiver handle the
     * sticky broadcast.
     */
    private static void battery(Context context, int level, int status) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        TestHost.settle(100);
    }

    @Test
    public void widgetShowsTimeDateWeekBatteryAndStopwatch() {
        MainActivity activity = TestHost.startHome();
        ViewGroup w = JarvisHomeWidget.mainLay;
        assertTrue(w.isShown());
        assertEquals(R.id.widget_container, w.getId());
        Date now = new Date();
        // The date line must match this pattern in the default locale, for example "Mon, 05 Feb
        // 2024".
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(now), text(w, R.id.text_date));
        assertTrue(text(w, R.id.text_time).matches("\\d{1,2}:\\d\\d"));
        int[] days = {R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu, R.id.day_fri, R.id.day_sat};
        // The "u" pattern gives 1 for Monday through 7 for Sunday, and taking it modulo 7 turns
        // Sunday into 0 to fit the days array, which starts at day_sun. For example, Wednesday is
        // 3, which selects day_wed. Only today's marker may have a background.
        int today = Integer.parseInt(new SimpleDateFormat("u", Locale.US).format(now)) % 7;
        for (int i = 0; i < 7; i++) assertEquals(i == today, w.findViewById(days[i]).getBackground() != null);

        battery(activity, 45, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("45%", text(w, R.id.battery_percent_text));
        assertEquals("Charging", text(w, R.id.text_battery));
        assertEquals("31.2°C", text(w, R.id.text_device_temp));
        battery(activity, 30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("30%", text(w, R.id.battery_percent_text));
        assertEquals("Discharging", text(w, R.id.text_battery));

        // A tap on the battery arc opens the battery popup.
        View arc = w.findViewById(R.id.verticalArcProgress);
        // Raw touch events are dispatched instead of performClick: a down and an up at the same
        // point, 10 ms apart.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // The popup must show the latest battery state (30%, discharging), not the earlier 45%
        // charging one.
        assertTrue(text(popup(), R.id.text_status_info).startsWith("Battery: 30%\nStatus: Discharging"));

        // Starting the stopwatch shows a toast and fills the stopwatch text as two-digit hours,
        // minutes and seconds.
        w.findViewById(R.id.stopWatchPlayPauseClick).performClick();
        TestHost.settle(400);
        assertEquals(ctx.getString(R.string.stopwatch_started), ShadowToast.getTextOfLatestToast());
        assertTrue(text(w, R.id.stopWatchText).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void statusRowsAndSoundProfileOpenTheirSettings() {
        MainActivity activity = TestHost.startHome();
        ViewGroup w = JarvisHomeWidget.mainLay;
        // rows and pages are parallel arrays. The row at index i must open the settings page at
        // the same index, so their orders must stay matched.
        int[] rows = {R.id.wifi_click_area, R.id.bluetooth_click_area, R.id.data_click_area, R.id.storage_click_area,
                R.id.memory_click_area, R.id.device_temp_click_area, R.id.location_click_area};
        String[] pages = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                Settings.ACTION_MEMORY_CARD_SETTINGS, Intent.ACTION_POWER_USAGE_SUMMARY, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
        for (int i = 0; i < rows.length; i++) {
            w.findViewById(rows[i]).performClick();
            popup().findViewById(R.id.btn_open_settings).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own click.
            assertEquals(pages[i], shadowOf(activity).getNextStartedActivity().getAction());
        }

        // Without notification-policy access the sound popup asks for it first.
        w.findViewById(R.id.ringer_container).performClick();
        popup().findViewById(R.id.btn_open_dnd_settings).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // With policy access granted, the same ringer popup offers the profile radio buttons
        // instead of the access request.
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        w.findViewById(R.id.ringer_container).performClick();
        popup().findViewById(R.id.radio_silent).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals("Sound: " + ctx.getString(R.string.silent_text), text(w, R.id.ringer_text));
    }

    @Test
    public void weatherComesFromTheServerInBothUnits() throws Exception {
        // The stub server must be running before home starts, because the first IP lookup and
        // weather request are sent on startup.
        TestHost.server();
        TestHost.startHome();
        ViewGroup w = JarvisHomeWidget.mainLay;
        // First run: the city comes from the IP lookup, then its weather in metric units.
        TestHost.waitFor(() -> text(w, R.id.text_temp).equals("11"));
        assertEquals("London", text(w, R.id.text_city));
        assertEquals("°c", text(w, R.id.text_celcius));
        assertEquals("light rain", text(w, R.id.text_weather_desc));
        assertEquals("81%", text(w, R.id.text_humidity));
        assertEquals("18kmph", text(w, R.id.text_precip));
        // The stored temperature text joins the value and the unit with "//".
        assertEquals("11//°c", Constants.getTempText(ctx));
        // This flag is set only after a successful city lookup; the failure test below checks that
        // it stays false.
        assertTrue(MyApplication.getPrefs(ctx).getBoolean("weather_city_fetch", false));
        // The icon and the flag come from the same server.
        TestHost.waitFor(() -> ((ImageView) w.findViewById(R.id.weatherIcon)).getDrawable() != null
                && ((ImageView) w.findViewById(R.id.flagIcon)).getDrawable() != null);

        w.findViewById(R.id.weather_info_container).performClick();
        View settings = popup();
        ((EditText) settings.findViewById(R.id.et_city_name)).setText("Tokyo");
        settings.findViewById(R.id.radio_fahrenheit).performClick();
        settings.findViewById(R.id.btn_save_changes).performClick();
        // Saving a new city and Fahrenheit triggers a fresh request; the wait ends only when both
        // the city and the converted value have arrived.
        TestHost.waitFor(() -> text(w, R.id.text_city).equals("Tokyo") && text(w, R.id.text_temp).equals("71"));
        assertEquals("°f", text(w, R.id.text_celcius));
        assertEquals("few clouds", text(w, R.id.text_weather_desc));
        assertEquals("6.04mph", text(w, R.id.text_precip));
        assertFalse(Constants.isCelcius(ctx));
    }

    @Test
    public void failedLookupsKeepTheFallbackCityAndTheLastWeather() throws Exception {
        String url = TestHost.server();
        // Nothing answers under this base: the IP lookup and the weather both fail.
        Constants.BASE_URL = url + "none/";
        System.setProperty("stubs.server.url", url + "none/");
        TestHost.startHome();
        ViewGroup w = JarvisHomeWidget.mainLay;
        // When the lookup fails, the city falls back to New Delhi, the temperature stays empty,
        // and the fetch flag remains unset.
        TestHost.waitFor(() -> text(w, R.id.text_city).equals("New Delhi"));
        TestHost.settle(500);
        assertEquals("", text(w, R.id.text_temp));
        assertFalse(MyApplication.getPrefs(ctx).getBoolean("weather_city_fetch", false));

        // Calling TestHost.server() again before saving lets the next request succeed, as the wait
        // for "31" below shows.
        TestHost.server();
        w.findViewById(R.id.weather_info_container).performClick();
        popup().findViewById(R.id.btn_save_changes).performClick();
        TestHost.waitFor(() -> text(w, R.id.text_temp).equals("31"));

        // An unknown city shows its name with the last weather kept.
        w.findViewById(R.id.weather_info_container).performClick();
        View settings = popup();
        ((EditText) settings.findViewById(R.id.et_city_name)).setText("Atlantis");
        settings.findViewById(R.id.btn_save_changes).performClick();
        TestHost.waitFor(() -> text(w, R.id.text_city).equals("Atlantis"));
        // An unknown city replaces only the name; the last temperature and unit stay on screen.
        assertEquals("31", text(w, R.id.text_temp));
        assertEquals("°c", text(w, R.id.text_celcius));

        // "Locate me" asks the IP lookup again and loads that city; a failed lookup changes nothing.
        w.findViewById(R.id.weather_info_container).performClick();
        // A reference to the popup is kept so the test can check later whether it stays open.
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        // The lookup is made to fail again only for the first "Locate me" press.
        Constants.BASE_URL = url + "none/";
        window.getContentView().findViewById(R.id.btn_locate_me).performClick();
        // A real sleep gives the background lookup time to fail; settle then runs whatever it
        // posted to the main thread.
        Thread.sleep(1000);
        TestHost.settle(500);
        assertEquals("Atlantis", Constants.getCityName(ctx));
        // A failed lookup leaves both the stored city and the open popup unchanged.
        assertTrue(window.isShowing());
        Constants.BASE_URL = url;
        window.getContentView().findViewById(R.id.btn_locate_me).performClick();
        // A successful lookup loads London's weather and closes the popup.
        TestHost.waitFor(() -> text(w, R.id.text_city).equals("London") && text(w, R.id.text_temp).equals("11"));
        assertFalse(window.isShowing());
    }

    @Test
    public void clockFormatSwitchesBetween12And24Hours() {
        TestHost.startHome();
        ViewGroup w = JarvisHomeWidget.mainLay;
        TextView time = w.findViewById(R.id.text_time);
        // The default 12-hour clock shows the AM/PM label.
        assertEquals(View.VISIBLE, w.findViewById(R.id.text_pm).getVisibility());

        time.performClick();
        popup().findViewById(R.id.radio_24).performClick();
        TestHost.settle(100);
        assertTrue(Constants.isTime24(ctx));
        // In 24-hour mode the time uses two-digit hours and the AM/PM label is hidden.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), time.getText().toString());
        assertEquals(View.GONE, w.findViewById(R.id.text_pm).getVisibility());

        // The choice holds for a rebuilt page, and the popup shows it.
        MyBroadcast.apply_theme_widget_page(ctx);
        TestHost.settle(500);
        ViewGroup rebuilt = JarvisHomeWidget.mainLay;
        assertEquals(View.GONE, rebuilt.findViewById(R.id.text_pm).getVisibility());
        rebuilt.findViewById(R.id.text_time).performClick();
        View popup = popup();
        assertTrue(((RadioButton) popup.findViewById(R.id.radio_24)).isChecked());
        popup.findViewById(R.id.radio_12).performClick();
        TestHost.settle(100);
        assertFalse(Constants.isTime24(ctx));
        // Switching back to 12-hour mode uses "h:mm" and shows the AM/PM label again.
        assertEquals(new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date()), text(rebuilt, R.id.text_time));
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.text_pm).getVisibility());
    }

    @Test
    public void homeAnimationSwitchesReachTheWidgetOnScreen() {
        TestHost.phone();
        // The activity is built directly instead of through TestHost.startHome, so the controller
        // stays available for pause, resume and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle(1000);
        ViewGroup w = JarvisHomeWidget.mainLay;
        View ring = w.findViewById(R.id.time_circle_in), wave = w.findViewById(R.id.boltWave);

        // The clock and battery animations dialog that home opens on return.
        Constants.showClockBatteryAnimDialog = true;
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch1)).setChecked(false);
        ((Switch) dialog.findViewById(R.id.switch2)).setChecked(false);
        // The rotation of -1 acts as a marker. If the clock loop ran, it would overwrite the
        // value, and the wave would be redrawn.
        ring.setRotation(-1f);
        shadowOf(wave).clearWasInvalidated();
        TestHost.settle(1100);
        assertEquals(-1f, ring.getRotation(), 0f);
        assertFalse(shadowOf(wave).wasInvalidated());

        ((Switch) dialog.findViewById(R.id.switch1)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.switch2)).setChecked(true);
        TestHost.settle(1100);
        // With both switches on, the ring rotation moves off the marker and the wave view is
        // invalidated.
        assertTrue(ring.getRotation() >= 0f);
        assertTrue(shadowOf(wave).wasInvalidated());

        // With no widget on screen, the switches do nothing.
        controller.pause().stop().destroy();
        // After destroy the static layout reference is null, and both toggles must return without
        // throwing.
        assertNull(JarvisHomeWidget.mainLay);
        JarvisHomeWidget.clockLoopAnimationOnOff(ctx);
        JarvisHomeWidget.waveLoadAnimtionOnOff(ctx);
    }

    /**
     * Assumes each list item is a ViewGroup whose second child is its label. Only children
     * currently attached to the list are searched, and a missing label throws AssertionError.
     */
    private static View itemLabelled(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            if (((TextView) item.getChildAt(1)).getText().toString().equals(label)) return item;
        }
        throw new AssertionError("No item " + label);
    }

    /**
     * Searches depth-first and returns the parent of the first TextView whose text equals label,
     * or null if there is none.
     */
    private static View rowLabelled(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) return (View) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowLabelled(((ViewGroup) root).getChildAt(i), label);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void categoryPageListsAppsByCategoryOpensAndRemovesThem() {
        // Four apps are installed, one in each of four different categories.
        TestHost.installApp("com.example.game", "Zed Game", ApplicationInfo.CATEGORY_GAME);
        TestHost.installApp("com.example.maps", "Atlas", ApplicationInfo.CATEGORY_MAPS);
        TestHost.installApp("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL);
        TestHost.installApp("com.example.beat", "Beat", ApplicationInfo.CATEGORY_AUDIO);
        MainActivity activity = TestHost.startHome();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
        Fragment top = home.getChildFragmentManager().findFragmentByTag("home_top_container");
        ((ViewPager) top.getView()).setCurrentItem(1, false);
        TestHost.settle(500);
        RecyclerView list = null;
        // The category fragment is found among the pager's child fragments, and its root view is
        // the RecyclerView.
        for (Fragment page : top.getChildFragmentManager().getFragments()) {
            if (page instanceof CategoryFragment) list = (RecyclerView) page.getView();
        }

        List<String> saved = new ArrayHelper(ctx).getArray(CategoryFragment.MAIN_CAT_LIST);
        // Saved entries take the form "TAG_APP//package//activity". The last four follow this
        // order, which is neither the install order nor the label order.
        assertEquals(Arrays.asList("TAG_APP//com.example.game//com.example.game.Main",
                "TAG_APP//com.example.beat//com.example.beat.Main", "TAG_APP//com.example.chat//com.example.chat.Main",
                "TAG_APP//com.example.maps//com.example.maps.Main"), saved.subList(saved.size() - 4, saved.size()));

        itemLabelled(list, "Chat").performClick();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        itemLabelled(list, "Zed Game").performLongClick();
        // A long press opens a popup menu, and the remove row is found by its label text.
        rowLabelled(shadowOf(app()).getLatestPopupWindow().getContentView(), ctx.getString(R.string.remove_str)).performClick();
        TestHost.settle(500);
        assertFalse(new ArrayHelper(ctx).getArray(CategoryFragment.MAIN_CAT_LIST)
                .contains("TAG_APP//com.example.game//com.example.game.Main"));
        // The adapter count is expected to equal the saved list size from before the removal,
        // minus the one removed app.
        assertEquals(saved.size() - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void dateTapTogglesTheZoomInCalendar() {
        // The static flag is reset so that the first tap in this test opens the calendar rather
        // than closing it.
        Constants.ZOOM_IN_CALENDAR = false;
        MainActivity activity = TestHost.startHome();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
        // Two rounds check that opening and closing can be repeated.
        for (int round = 0; round < 2; round++) {
            JarvisHomeWidget.mainLay.findViewById(R.id.text_date).performClick();
            TestHost.settle(300);
            assertTrue(home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
            assertTrue(activity.findViewById(R.id.calendar_view).isShown());
            assertTrue(Constants.ZOOM_IN_CALENDAR);

            activity.findViewById(R.id.close_calendar).performClick();
            TestHost.settle(300);
            assertFalse(home.getChildFragmentManager().findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
            // Closing removes the calendar view from the activity entirely, not just hides it.
            assertNull(activity.findViewById(R.id.calendar_view));
            assertFalse(Constants.ZOOM_IN_CALENDAR);
        }
    }

    @Test
    public void themeBroadcastRebuildsThePageInNewColours() {
        TestHost.startHome();
        ViewGroup old = JarvisHomeWidget.mainLay;
        // The new first colour is stored before the broadcast, so the rebuilt page reads it.
        Constants.setColor1(ctx, Color.RED);
        MyBroadcast.apply_theme_widget_page(ctx);
        TestHost.settle(500);
        assertNotSame(old, JarvisHomeWidget.mainLay);
        assertTrue(JarvisHomeWidget.mainLay.isShown());
        // The rebuilt page uses the first theme colour as the shadow colour of the time text.
        assertEquals(Color.RED, ((TextView) JarvisHomeWidget.mainLay.findViewById(R.id.text_time)).getShadowColor());
    }
}
