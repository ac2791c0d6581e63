package zennotec.launcher.jarvis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The search panel in the pull-down top view. HomeFragment focuses and clears search_edit.
 */
public class GlobalSearchFrag extends Fragment {

    public static EditText search_edit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainLay = new FrameLayout(inflater.getContext());
        search_edit = new EditText(inflater.getContext());
        mainLay.addView(search_edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mainLay;
    }
}
