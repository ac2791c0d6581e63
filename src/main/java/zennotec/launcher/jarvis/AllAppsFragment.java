package zennotec.launcher.jarvis;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import zennotec.launcher.jarvis.utils.PInfo;

/**
 * The app drawer in the sliding-up panel. allAppsList is also the list of the "select app" picker.
 */
public class AllAppsFragment extends Fragment {

    public static ArrayList<PInfo> allAppsList;
}
