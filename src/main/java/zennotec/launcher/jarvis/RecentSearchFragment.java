package zennotec.launcher.jarvis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The recently opened apps under the search field. HomeFragment fades mainlay in and out.
 */
public class RecentSearchFragment extends Fragment {

    public static View mainlay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainlay = new LinearLayout(inflater.getContext());
        return mainlay;
    }
}
