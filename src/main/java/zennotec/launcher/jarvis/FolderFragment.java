/*
 * Builds a grid of the apps stored under the folder key passed in the arguments, and closes itself
 * by popping the back stack. newInstance puts the key into the arguments bundle. onCreateView
 * reads the stored entries through ArrayHelper and keeps the app entries as split String arrays.
 * That one list feeds both the adapter and the click listener, so a position means the same entry
 * in both. Labels come from PackageManager, icons load asynchronously, and a fourth entry part,
 * when present, picks the user profile; when the view is destroyed, HomeFragment's zoom effect
 * runs through its static fields.
 */
package zennotec.launcher.jarvis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;

/**
 * Shows the apps of one folder. The folder key is the ArrayHelper key of its app list. Back or a
 * tap outside the grid closes it, and home zooms back out of the folder slot.
 */
public class FolderFragment extends Fragment {

    /**
     * This is the way to create the fragment, because onCreateView calls requireArguments, which
     * throws if no arguments were set.
     */
    public static FolderFragment newInstance(String folderKey) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("folder_key", folderKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_fragment, container, false);
        Context context = requireContext();
        String iconPack = Constants.getIconPackStr(context);

        // Only app entries, TAG_APP//pkg//activity[//userHandle], are shown.
        ArrayList<String[]> apps = new ArrayList<>();
        // Splitting "TAG_APP//com.example//com.example.Main" gives three parts, so it passes; a
        // two-part entry or one with another tag is dropped, which lets getView and the click
        // listener index parts[1] and parts[2] without checks.
        for (String entry : new ArrayHelper(context).getArray(requireArguments().getString("folder_key"))) {
            String[] parts = entry.split("//");
            if (parts.length > 2 && parts[0].equalsIgnoreCase(Constants.TAG_APP)) apps.add(parts);
        }

        GridView grid = view.findViewById(R.id.folder_grid);
        grid.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
        // The adapter wraps the same apps list that the click listener below reads by position.
        grid.setAdapter(new ArrayAdapter<String[]>(context, R.layout.home_apps_select_single, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the grid passes one; the lookups and styling still
                // run on every call because a reused row carries the previous app's label and
                // icon.
                View item = convertView != null ? convertView : inflater.inflate(R.layout.home_apps_select_single, parent, false);
                String[] parts = getItem(position);
                ShapeableImageView icon = item.findViewById(R.id.app_icon);
                TextView name = item.findViewById(R.id.app_name);
                Constants.setAdaptiveShape(context, icon);
                name.setTypeface(Constants.getTypeface(context));
                PackageManager pm = context.getPackageManager();
                try {
                    // A package that is no longer installed throws NameNotFoundException, and the
                    // row then shows the raw package name instead of a label.
                    name.setText(pm.getApplicationLabel(pm.getApplicationInfo(parts[1], 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    name.setText(parts[1]);
                }
                Constants.loadAppIconAsync(context, parts[1], parts[2], iconPack, icon, userHandle(context, parts));
                return item;
            }
        });
        grid.setOnItemClickListener((parent, item, position, id) -> {
            String[] parts = apps.get(position);
            LaunchApp.launcheActivity(context, parts[1], parts[2], userHandle(context, parts), item);
        });

        // Taps on grid items go to the grid's own listener; taps that reach the root pop the
        // fragment, and that removal is what runs onDestroyView.
        view.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    /**
     * Three-part entries have no profile part, so they give null here.
     */
    private static UserHandle userHandle(Context context, String[] parts) {
        return parts.length > 3 ? Constants.parseUserHandle(context, parts[3]) : null;
    }

    // Runs for back and for a tap outside, both of which pop this fragment.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reads HomeFragment's static view fields, so those must still be set when the folder
        // closes.
        HomeFragment.folderZoomInEffect(HomeFragment.swipeCatcher, HomeFragment.globalV, false, HomeFragment.globalFLowLay, 1f);
    }
}
