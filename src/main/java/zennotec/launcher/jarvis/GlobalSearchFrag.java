/*
 * Filters the launcher's app list by what is typed and switches between a result list and the
 * recent-apps child fragment. A TextWatcher sends each edit to search, which refills the shared
 * results list that AppsAdapter wraps and toggles which of the two containers is visible. Two
 * local broadcasts are registered in onCreateView and unregistered in onDestroyView: one shows the
 * keyboard when the panel opens, the other re-applies font, colours and shape. Opening an app,
 * from results or from recents, goes through openApp, which launches it, records it as recent and
 * asks the recent list to reload.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * The search panel in the pull-down top view. While search_edit is empty it shows
 * RecentSearchFragment; otherwise the launchable apps whose label contains the text.
 * HomeFragment focuses and clears search_edit.
 */
public class GlobalSearchFrag extends Fragment {

    /**
     * Static so other screens can reach the field; it is reassigned each time the view is created.
     */
    public static EditText search_edit;

    Context context;
    RecyclerView search_list;
    View recent_container;
    /**
     * The adapter keeps this very list, so search must clear and refill it rather than assign a
     * new one.
     */
    final ArrayList<PInfo> results = new ArrayList<>();
    AppsAdapter adapter;

    // Sent by Constants.sendMessageGlobalSearch when the panel has opened.
    private final BroadcastReceiver panelOpened = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Uses the context field, which onCreateView sets before this receiver is registered.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(search_edit, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    private final BroadcastReceiver applyTheme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            applyTheme();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        View view = inflater.inflate(R.layout.global_search_frag, container, false);
        search_edit = view.findViewById(R.id.search_edit);
        search_list = view.findViewById(R.id.search_list);
        recent_container = view.findViewById(R.id.recent_container);
        adapter = new AppsAdapter(results);
        search_list.setLayoutManager(new LinearLayoutManager(context));
        search_list.setAdapter(adapter);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        applyTheme();
        // replace rather than add, so a recreated view does not stack a second recent list in the
        // container.
        getChildFragmentManager().beginTransaction().replace(R.id.recent_container, new RecentSearchFragment()).commit();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(panelOpened, new IntentFilter(Constants.GLOBAL_SEARCH_OPENED));
        manager.registerReceiver(applyTheme, new IntentFilter(MyBroadcast.GLOBAL_SEARCH_APPLY_THEME));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(panelOpened);
        manager.unregisterReceiver(applyTheme);
        super.onDestroyView();
    }

    // An empty field shows the recent apps instead of results.
    void search(String text) {
        // Matching is a case-insensitive substring test on the label: typing "ca" keeps "Camera"
        // and "Calculator" as well as any label with "ca" in the middle. The app list is read
        // again on every keystroke.
        results.clear();
        if (!text.isEmpty()) {
            String query = text.toLowerCase();
            for (PInfo app : getApps(context)) {
                if (app.getAppname().toLowerCase().contains(query)) results.add(app);
            }
        }
        adapter.notifyDataSetChanged();
        // The two visibility calls use the same test, so exactly one of the list and the recent
        // container shows at a time.
        search_list.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        recent_container.setVisibility(text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void applyTheme() {
        search_edit.setTypeface(Constants.getTypeface(context));
        search_edit.setTextColor(Constants.getColor2(context));
        // The hint takes the main text colour passed through manipulateColor with 0.6.
        search_edit.setHintTextColor(Constants.manipulateColor(Constants.getColor2(context), 0.6f));
        search_edit.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
        // Rows take their font and colour in onBindViewHolder, so rebinding all of them is enough
        // to restyle the list.
        adapter.notifyDataSetChanged();
    }

    /** The drawer's list once it has been loaded; before that, read the way the drawer reads it. */
    static ArrayList<PInfo> getApps(Context context) {
        return AllAppsFragment.allAppsList != null ? AllAppsFragment.allAppsList : AllAppsFragment.readApps(context);
    }

    static void openApp(Context context, PInfo app, View view) {
        // The app is recorded only after the launch call; the broadcast then makes a shown
        // RecentSearchFragment reload.
        LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), app.userHandle, view);
        RecentSearchFragment.addRecent(context, app);
        Constants.reloadRecentFrag(context);
    }

    /** Rows of icon and label; a tap opens the app. Also used by RecentSearchFragment. */
    static class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {

        /**
         * Held by reference from the owning fragment, which mutates it and then calls
         * notifyDataSetChanged.
         */
        final ArrayList<PInfo> apps;

        AppsAdapter(ArrayList<PInfo> apps) {
            this.apps = apps;
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.search_app_icon);
                name = itemView.findViewById(R.id.search_app_name);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_app_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Context context = holder.itemView.getContext();
            PInfo app = apps.get(position);
            holder.name.setText(app.getAppname());
            holder.name.setTypeface(Constants.getTypeface(context));
            holder.name.setTextColor(Constants.getColor2(context));
            holder.icon.setImageDrawable(app.getIcon());
            // The listener is set on every bind because a recycled holder may now show another
            // app.
            holder.itemView.setOnClickListener(v -> openApp(context, app, v));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
