package zennotec.launcher.jarvis.news;

import androidx.fragment.app.Fragment;

/**
 * The news overlay over home; it hosts FeederBig.
 */
public class FeedWrapper extends Fragment {
}
