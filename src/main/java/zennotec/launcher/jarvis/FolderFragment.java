package zennotec.launcher.jarvis;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Shows the apps of one folder. The folder key is the ArrayHelper key of its app list.
 */
public class FolderFragment extends Fragment {

    public static FolderFragment newInstance(String folderKey) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("folder_key", folderKey);
        fragment.setArguments(args);
        return fragment;
    }
}
