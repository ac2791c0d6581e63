package zennotec.launcher.jarvis.jarviswidgets;

import androidx.fragment.app.Fragment;

/**
 * The zoomed-in month calendar, shown in fragments_container.
 */
public class ZoomInCalendarFrag extends Fragment {
}
