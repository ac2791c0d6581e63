/*
 * Installs three apps, starts home through TestHost and checks that the fragment tagged
 * home_fragment is a HomeFragment. It also checks that exactly 14 children of app_icons_lay are
 * visible, that the central jarvis icon is shown and that the settings label reads "J.A.R.V.I.S".
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithItsSlotsCentralIconAndLabel() {
        TestHost.installApp("com.example.mail", "Mail");
        TestHost.installApp("com.example.maps", "Maps");
        TestHost.installApp("com.example.notes", "Notes");

        MainActivity activity = TestHost.startHome();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home_fragment") instanceof HomeFragment);
        int shown = 0;
        // Only children that are VISIBLE are counted, so hidden children of app_icons_lay do not
        // add to the 14.
        for (int i = 0; i < HomeFragment.app_icons_lay.getChildCount(); i++) {
            if (HomeFragment.app_icons_lay.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(14, shown);
        assertTrue(HomeFragment.jarvis_icon.isShown());
        assertEquals("J.A.R.V.I.S", HomeFragment.jarvis_settings_text.getText().toString());
    }
}
