package zennotec.launcher.jarvis.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The second page of the top pager: apps saved under MAIN_CAT_LIST.
 */
public class CategoryFragment extends Fragment {

    public static final String MAIN_CAT_LIST = "main_cat_list";
    public static boolean RECENT_APP_LONG_PRESS = false;
    public static boolean drag_started = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
