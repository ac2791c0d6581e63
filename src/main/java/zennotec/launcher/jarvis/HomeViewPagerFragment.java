/*
 * Builds the top area of home in code as a pager with two fixed pages: position 0 is
 * JarvisHomeWidget and any other position is CategoryFragment. The pager uses the child fragment
 * manager, so its pages live and die with this fragment, and only the visible page is resumed.
 */
package zennotec.launcher.jarvis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.jarviswidgets.JarvisHomeWidget;

/**
 * The top area of home: a pager of two pages, the widget page and the category page.
 */
public class HomeViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(inflater.getContext());
        // The pager's child fragments need a container id.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only when the adapter has no existing or saved fragment for the position,
                // so creating a new instance each time is expected.
                return position == 0 ? new JarvisHomeWidget() : new CategoryFragment();
            }
        });
        return viewPager;
    }
}
