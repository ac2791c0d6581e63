/*
 * Robolectric tests of the home screen's search panel. They cover opening it by tapping the search
 * text or dragging down, filtering apps as text is typed, launching a result, and the recent list
 * shown for an empty query. Each test starts home through TestHost, drives the panel through
 * static views on HomeFragment, GlobalSearchFrag and RecentSearchFragment, and reads rows back
 * from the RecyclerViews after forcing a layout. Static fields keep their values from one test to
 * the next, so setUp resets the drawer list before installing the apps.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.PInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {

    @Before
    public void setUp() {
        // With the drawer list null, search results come from the installed apps; the third test
        // assigns a list later to see search switch to it.
        AllAppsFragment.allAppsList = null;
        // The labels share letters on purpose: "ma" matches Mail and Maps, "s" matches Maps and
        // Notes, and "zzz" matches none.
        TestHost.installApp("com.example.mail", "Mail");
        TestHost.installApp("com.example.maps", "Maps");
        TestHost.installApp("com.example.notes", "Notes");
    }

    // The labels of the rows a list shows.
    private static List<String> rows(MainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        View root = activity.getWindow().getDecorView();
        // A measure and layout pass makes the RecyclerView bind child views for its current data;
        // without it, text set just before would still show the previous rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<String> labels = new ArrayList<>();
        // Counts laid-out child views, not adapter items, so only rows that fit on screen are
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.search_app_name)).getText().toString());
        }
        return labels;
    }

    private static void tap(MainActivity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.search_list);
        // A label that is not shown gives index -1, getChildAt returns null, and the click throws,
        // failing the test.
        list.getChildAt(rows(activity, R.id.search_list).indexOf(label)).performClick();
    }

    // A finger moving straight down or up the screen.
    private static void drag(MainActivity activity, float fromY, float toY) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 16 ms apart, each a tenth of the way; from 150 to 450 that is 30 px per move,
        // ending at 450 at t+160.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
        // One second of looper time lets the panel's open or close animation finish before the
        // caller checks positions.
        TestHost.settle(1000);
    }

    private static int contentTop(MainActivity activity) {
        // Reads the main layout's top edge; the tests expect top_drag_view's height while the
        // panel is open and 0 once closed.
        return activity.findViewById(R.id.maha_main_lay).getTop();
    }

    @Test
    public void tapSearchTextTypeAndOpenAnApp() {
        // The loop below drains every intent started during launch, so the next started activity
        // read later is the one from tapping a result.
        MainActivity activity = TestHost.startHome();
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        HomeFragment.search_text.performClick();
        TestHost.settle(1000);
        // Opening pushes the main layout down by exactly the height of top_drag_view.
        assertEquals(activity.findViewById(R.id.top_drag_view).getHeight(), contentTop(activity));
        assertTrue(GlobalSearchFrag.search_edit.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Upper-case "MA" still finds Mail and Maps, so matching ignores case; Notes has no "ma"
        // and is left out.
        GlobalSearchFrag.search_edit.setText("MA");
        assertEquals(List.of("Mail", "Maps"), rows(activity, R.id.search_list));
        tap(activity, "Maps");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The launched class is pkg + ".Main", the one activity installApp registers.
        assertEquals("com.example.maps.Main", started.getComponent().getClassName());

        // Clearing the query swaps the results for the recent container, which now lists the app
        // just opened.
        GlobalSearchFrag.search_edit.setText("");
        TestHost.settle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_container).getVisibility());
        assertEquals(List.of("Maps"), rows(activity, R.id.recent_list));
    }

    @Test
    public void pullDownOpensThePanelAndPushUpClosesAndClearsIt() {
        // A returning user: the first-launch showcase, which covers the screen, is done.
        MyApplication.getPrefs(TestHost.context()).edit().putBoolean("first_launch", false).apply();
        MainActivity activity = TestHost.startHome();
        // Read once at start so the close drag below can begin just under the pushed-down content.
        int topHeight = activity.findViewById(R.id.top_drag_view).getHeight();

        // Dragging down 300 px from y=150 opens the panel and focuses the search field.
        drag(activity, 150, 450);
        assertEquals(topHeight, contentTop(activity));
        assertTrue(GlobalSearchFrag.search_edit.hasFocus());

        // Text is typed first so the close can be shown to empty the field.
        GlobalSearchFrag.search_edit.setText("no");
        // Starts 40 px below the open content's top and drags up to y=10, which closes the panel.
        drag(activity, topHeight + 40, 10);
        assertEquals(0, contentTop(activity));
        assertEquals("", GlobalSearchFrag.search_edit.getText().toString());
        // Closing fades the recent layout out fully, to alpha 0.
        assertEquals(0f, RecentSearchFragment.mainlay.getAlpha(), 0f);
    }

    @Test
    public void searchLeavesHiddenAppsOutUsesTheDrawerListOnceLoadedAndKeepsRecentsNewestFirst() {
        Context context = TestHost.context();
        Constants.addAppTohiddenList(context, "com.example.maps");
        MainActivity activity = TestHost.startHome();
        HomeFragment.search_text.performClick();
        TestHost.settle(1000);

        GlobalSearchFrag.search_edit.setText("ma");
        // Maps also contains "ma" but is in the hidden list, so only Mail remains.
        assertEquals(List.of("Mail"), rows(activity, R.id.search_list));
        GlobalSearchFrag.search_edit.setText("zzz");
        assertEquals(List.of(), rows(activity, R.id.search_list));
        // While a query is typed the recent container stays gone, even with no results.
        assertEquals(View.GONE, activity.findViewById(R.id.recent_container).getVisibility());

        // This list lacks Mail and includes the hidden Maps; the search then draws on it, so Maps
        // appears again.
        AllAppsFragment.allAppsList = new ArrayList<>(List.of(
                new PInfo("Maps", "com.example.maps", "com.example.maps.Main", null, null),
                new PInfo("Notes", "com.example.notes", "com.example.notes.Main", null, null)));
        GlobalSearchFrag.search_edit.setText("s");
        // Mail has no "s", so the two rows are exactly the list's entries, in its order.
        assertEquals(List.of("Maps", "Notes"), rows(activity, R.id.search_list));
        // Tapping Notes, Maps, Notes leaves one entry per app with the latest tap first: Notes,
        // Maps.
        tap(activity, "Notes");
        tap(activity, "Maps");
        tap(activity, "Notes");
        GlobalSearchFrag.search_edit.setText("");
        TestHost.settle(100);
        assertEquals(List.of("Notes", "Maps"), rows(activity, R.id.recent_list));
        // Reset so the null drawer list holds again after this test.
        AllAppsFragment.allAppsList = null;

        Constants.setColor2(context, Color.RED);
        // After the colour is stored, this broadcast makes the open search field repaint its text
        // in that colour.
        MyBroadcast.globalSearchApplyTheme(context);
        TestHost.settle(100);
        assertEquals(Color.RED, GlobalSearchFrag.search_edit.getCurrentTextColor());
    }
}
