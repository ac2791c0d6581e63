/*
 * Shows the news panel over home and removes it again. onCreateView inflates the panel, puts
 * FeederBig into its container, and sends both the close button and the back key to close().
 * close() removes this fragment from its parent manager, makes home's swipe catcher visible, and
 * plays HomeFragment's zoom back out toward the jarvis icon.
 */
package zennotec.launcher.jarvis.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

/**
 * The news overlay over home; it hosts FeederBig. Closing it (back or the close button) removes
 * it and undoes the zoom that HomeFragment played on the way in.
 */
public class FeedWrapper extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_wrapper, container, false);
        // A restored child fragment manager brings FeederBig back by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.feed_container, new FeederBig()).commit();
        }
        view.findViewById(R.id.feed_close).setOnClickListener(v -> close());
        // The callback is tied to the view's lifecycle, so it stops catching back presses once the
        // panel's view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
        return view;
    }

    private void close() {
        // A second close, such as a back press arriving after the button tap, finds the fragment
        // detached and does nothing.
        if (!isAdded()) return;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        HomeFragment.swipeCatcher.setVisibility(View.VISIBLE);
        HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, HomeFragment.jarvis_icon, false, null, 1f);
    }
}
