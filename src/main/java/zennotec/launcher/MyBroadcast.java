/*
 * Sends local broadcasts with no data that ask launcher pages to reload or re-theme. Each public
 * method names one action and hands it to send, which posts a bare Intent through
 * LocalBroadcastManager, so only receivers inside this process hear it. Six action names are
 * public constants, so a receiver can build its IntentFilter from the same string. The other three
 * are literals here and must match, character for character, the literals their receiver
 * registers.
 */
package zennotec.launcher;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Local broadcasts that tell the pages of the launcher to reload or re-theme. Each action has one
 * receiver, registered with LocalBroadcastManager in the page it names.
 */
public class MyBroadcast {

    public static final String RELOAD_ALL_APPS = "reload_all_apps";
    public static final String START_DIY_MODE = "start_diy_mode";
    public static final String RELOAD_CATEGORY_PAGE = "reload_category_page";
    public static final String MAIN_ACTIVITY_CHANGES = "main_activity_changes";
    public static final String GLOBAL_SEARCH_APPLY_THEME = "global_search_apply_theme";
    public static final String APPLY_CHANGES_ALL_APPS = "apply_changes_all_apps";

    /**
     * The Intent carries only the action and no extras, so a receiver learns only that the event
     * happened. When no receiver matches the action, the broadcast reaches no one and nothing else
     * happens.
     */
    private static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    // HomeFragment listens for these three action names as literals.
    public static void loadHomeIcon(Context context) {
        // Action texts differ from the method names ("relog_home_top" for the widget page), so a
        // rename here must follow the receiver's literal, not the method.
        send(context, "load_home_icons");
    }

    public static void apply_theme_widget_page(Context context) {
        send(context, "relog_home_top");
    }

    public static void loadZoomInCalendar(Context context) {
        send(context, "load_zoom_in_calendar");
    }

    public static void reloadAllApps(Context context) {
        send(context, RELOAD_ALL_APPS);
    }

    public static void start_diy_mode(Context context) {
        send(context, START_DIY_MODE);
    }

    public static void reloadCategoryPage(Context context) {
        send(context, RELOAD_CATEGORY_PAGE);
    }

    public static void mainActivityChanges(Context context) {
        send(context, MAIN_ACTIVITY_CHANGES);
    }

    public static void globalSearchApplyTheme(Context context) {
        send(context, GLOBAL_SEARCH_APPLY_THEME);
    }

    public static void apply_changes_all_apps(Context context) {
        send(context, APPLY_CHANGES_ALL_APPS);
    }
}
