/*
 * Shows a five-column grid of apps stored as a list of strings under MAIN_CAT_LIST; each app can
 * be launched, or long-pressed for a popup. loadApps reads that list, seeds it from PackageManager
 * when it is empty, saves the seed and refreshes the adapter. The adapter reads the apps field at
 * bind time, so reassigning the field is picked up. Item views are built in code with the icon as
 * child 0 and the label as child 1, the order onBindViewHolder relies on. A local broadcast
 * reloads the list while the view exists.
 */
package zennotec.launcher.jarvis.category;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyPopUpWindow;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;

/**
 * The second page of the top pager: the apps saved under MAIN_CAT_LIST, entries like a folder's
 * (TAG_APP//package//activity[//userHandle]). An empty list is filled with the launchable apps,
 * ordered by their Android category.
 */
public class CategoryFragment extends Fragment {

    public static final String MAIN_CAT_LIST = "main_cat_list";
    public static boolean RECENT_APP_LONG_PRESS = false;
    public static boolean drag_started = false;

    Context context;
    ArrayList<String> apps = new ArrayList<>();
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private final BroadcastReceiver reloadCategoryPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept here because onCreateView and the adapter use this field rather than
        // requireContext.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The icon side is a percentage of screen width: at 1080 px wide and a size
                // setting of 12, 1080 * 12 / 100 gives 129 px, and the vertical padding is 129 / 8
                // = 16 px, each step truncated by integer math.
                int size = getResources().getDisplayMetrics().widthPixels * Constants.appIconSize(context) / 100;
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(0, size / 8, 0, size / 8);
                item.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
                TextView label = new TextView(context);
                label.setSingleLine(true);
                label.setTextSize(11);
                label.setGravity(Gravity.CENTER);
                item.addView(label);
                // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Entries need at least three parts: parts[1] is the package and parts[2] the
                // activity.
                String[] parts = apps.get(position).split("//");
                // A missing fourth part becomes an empty string, which is passed on both to
                // parseUserHandle and to the popup.
                String userHandle = parts.length > 3 ? parts[3] : "";
                LinearLayout item = (LinearLayout) holder.itemView;
                Constants.loadAppIconAsync(context, parts[1], parts[2], Constants.getIconPackStr(context),
                        (ImageView) item.getChildAt(0), Constants.parseUserHandle(context, userHandle));
                TextView label = (TextView) item.getChildAt(1);
                label.setText(appLabel(parts[1], parts[2]));
                label.setTypeface(Constants.getTypeface(context));
                // The label colour is fixed, while the glow takes the theme's first colour.
                label.setTextColor(Color.parseColor("#EFEFEF"));
                Constants.addGlowToText(context, label, Constants.getColor1(context));
                item.setOnClickListener(v -> LaunchApp.launcheActivity(context, parts[1], parts[2],
                        Constants.parseUserHandle(context, userHandle), v));
                item.setOnLongClickListener(v -> {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The screen position lets the popup sit near the pressed icon;
                    // getAdapterPosition is read at press time, so it reflects moves made since
                    // binding.
                    MyPopUpWindow.showPopApp(requireActivity(), v, holder.getAdapterPosition(), location[0], location[1],
                            parts[1], parts[2], userHandle, false, true, false);
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadApps();
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadCategoryPage,
                new IntentFilter(MyBroadcast.RELOAD_CATEGORY_PAGE));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadCategoryPage);
    }

    void loadApps() {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        // The list returned by ArrayHelper becomes the field, and seeding adds to that same list
        // before saving it.
        apps = arrayHelper.getArray(MAIN_CAT_LIST);
        if (apps.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> launchable = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
            // Sorting by ApplicationInfo.category groups apps of the same kind, with the label
            // breaking ties inside a group; apps that declare no category have CATEGORY_UNDEFINED,
            // which is -1, and so sort first.
            launchable.sort(Comparator.comparingInt((ResolveInfo info) -> info.activityInfo.applicationInfo.category)
                    .thenComparing(info -> info.loadLabel(pm).toString()));
            for (ResolveInfo info : launchable) {
                // Seeded entries have three parts and carry no user handle part.
                apps.add(Constants.TAG_APP + "//" + info.activityInfo.packageName + "//" + info.activityInfo.name);
            }
            // Saving the seed means a later load finds a non-empty list and skips the package
            // query.
            arrayHelper.saveArray(MAIN_CAT_LIST, apps);
        }
        adapter.notifyDataSetChanged();
    }

    private String appLabel(String pkg, String activity) {
        PackageManager pm = context.getPackageManager();
        try {
            // Uses the activity's own label, which can differ from the application label; an
            // unknown component falls back to the package name.
            return pm.getActivityInfo(new ComponentName(pkg, activity), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }
}
