/*
 * Keeps a short, newest-first list of opened apps and shows it with GlobalSearchFrag's adapter.
 * addRecent edits the saved key list through ArrayHelper, and reload maps those keys back to PInfo
 * objects from the current app list. A local broadcast triggers reload while the view exists.
 * mainlay is reassigned on each onCreateView.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * The recently opened apps under the search field, newest first. HomeFragment fades mainlay in
 * and out; Constants.reloadRecentFrag reloads the list.
 */
public class RecentSearchFragment extends Fragment {

    public static View mainlay;

    // Entries are "pkg//activity//userHandle".
    private static final String KEY_RECENT = "recent_search_apps";
    private static final int MAX_RECENT = 8;

    Context context;
    final ArrayList<PInfo> recentApps = new ArrayList<>();
    GlobalSearchFrag.AppsAdapter adapter;

    private final BroadcastReceiver reloadRecent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            reload();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        mainlay = inflater.inflate(R.layout.recent_search_frag, container, false);
        RecyclerView recent_list = mainlay.findViewById(R.id.recent_list);
        adapter = new GlobalSearchFrag.AppsAdapter(recentApps);
        recent_list.setLayoutManager(new LinearLayoutManager(context));
        recent_list.setAdapter(adapter);
        reload();
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadRecent, new IntentFilter(Constants.RELOAD_RECENT_FRAG));
        return mainlay;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadRecent);
        super.onDestroyView();
    }

    // Apps no longer in the app list are left out.
    void reload() {
        // The outer loop runs over the saved keys, so rows appear in saved order, newest first; a
        // key with no matching app adds nothing.
        ArrayList<PInfo> apps = GlobalSearchFrag.getApps(context);
        recentApps.clear();
        for (String key : new ArrayHelper(context).getArray(KEY_RECENT)) {
            for (PInfo app : apps) {
                if (key.equals(keyOf(app))) recentApps.add(app);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String keyOf(PInfo app) {
        // The user handle goes in through string conversion, so addRecent and reload must both
        // build keys here for matches to work.
        return app.getPname() + "//" + app.getLaunchName() + "//" + app.userHandle;
    }

    // Moves the app to the front, keeping the newest MAX_RECENT.
    static void addRecent(Context context, PInfo app) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> recent = arrayHelper.getArray(KEY_RECENT);
        // Removing first keeps each app once: with [A, B, C] saved, opening B gives [B, A, C].
        recent.remove(keyOf(app));
        // After this insert, a list of nine is trimmed by the loop below: index 8, the oldest, is
        // removed and eight remain.
        recent.add(0, keyOf(app));
        while (recent.size() > MAX_RECENT) recent.remove(MAX_RECENT);
        arrayHelper.saveArray(KEY_RECENT, recent);
    }
}
