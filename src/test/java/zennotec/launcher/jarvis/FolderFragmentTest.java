/*
 * Robolectric tests for the home folder: a click on a folder slot puts a FolderFragment in
 * folder_container and zooms the home's swipe catcher to scale 30. Back or a tap on the fragment's
 * root view removes the fragment and restores the home to scale 1, translation 0 and alpha 1. Both
 * tests build their home through HomeJobsTest helpers (seededHome, slot, started) and share
 * openFolder.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** A folder slot opens FolderFragment over home; closing it zooms home back. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the new home activity that each test builds.
        TestHost.freshBroadcasts();
    }

    /**
     * Clicks the slot, waits 500 ms through TestHost.settle, then returns whatever fragment sits
     * in folder_container, or null if none opened there.
     */
    static Fragment openFolder(MainActivity activity, int slot) {
        HomeJobsTest.slot(activity, slot).performClick();
        TestHost.settle(500);
        return activity.getSupportFragmentManager().findFragmentById(R.id.folder_container);
    }

    @Test
    public void seededFolderShowsItsAppsOpensOneAndBackClosesIt() throws Exception {
        MainActivity activity = HomeJobsTest.seededHome();

        // Slot 13 holds the seeded "firstfolder" entry that seededHome waits for, and that
        // folder's list keeps five installed apps.
        Fragment folder = openFolder(activity, 13);
        assertTrue(folder instanceof FolderFragment);
        // While the folder is open, the home's swipe catcher is scaled to 30, checked within 0.01.
        assertEquals(30f, HomeFragment.swipeCatcher.getScaleX(), 0.01f);
        GridView grid = folder.requireView().findViewById(R.id.folder_grid);
        assertEquals(5, grid.getCount());
        assertEquals("videos", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        // Clicking grid position 0 launches the first app, and started reports its short component
        // name.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("com.google.android.videos/.Main", HomeJobsTest.started(activity));

        // The 1000 ms settle after back lets the zoom finish before the exact scale, translation
        // and alpha checks.
        activity.onBackPressed();
        TestHost.settle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.folder_container));
        assertEquals(1f, HomeFragment.swipeCatcher.getScaleX(), 0f);
        assertEquals(0f, HomeFragment.swipeCatcher.getTranslationX(), 0f);
        assertEquals(1f, HomeFragment.globalFLowLay.getAlpha(), 0f);
    }

    @Test
    public void emptyFolderShowsAnEmptyGridAndATapOutsideClosesIt() throws Exception {
        MainActivity activity = HomeJobsTest.seededHome();
        ArrayList<String> home = HomeJobsTest.home();
        // Slot 4 becomes a folder entry named "nothing", for which this test saves no list, and
        // the home is reloaded so that slot draws as a folder.
        home.set(4, Constants.TAG_FOLDER + "//nothing");
        new ArrayHelper(activity).saveArray("home_array_new", home);
        MyBroadcast.loadHomeIcon(activity);
        TestHost.settle(200);

        Fragment folder = openFolder(activity, 4);
        assertEquals(0, ((GridView) folder.requireView().findViewById(R.id.folder_grid)).getCount());
        // A click on the fragment's root view, outside the grid, closes it the same way back does.
        folder.requireView().performClick();
        TestHost.settle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.folder_container));
        assertEquals(1f, HomeFragment.swipeCatcher.getScaleX(), 0f);
    }
}
