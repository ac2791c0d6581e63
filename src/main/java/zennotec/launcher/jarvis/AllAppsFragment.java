/*
 * Shows the launchable apps as a four-column grid and keeps the static allAppsList in step with
 * it. onCreateView themes the views, registers two local receivers and starts loadApps. loadApps
 * builds the list on a worker thread through readApps, then on the main thread publishes it and
 * installs a new AppsAdapter. A RELOAD_ALL_APPS broadcast repeats that load and
 * APPLY_CHANGES_ALL_APPS reruns applyTheme. Every press records its raw screen point, so the sort
 * and app popups that follow a click or long press open under the finger.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.HashMap;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

/**
 * The app drawer in the sliding-up panel. allAppsList is also the list of the "select app" picker.
 */
public class AllAppsFragment extends Fragment {

    /**
     * Static, so it can be read without a fragment instance. It is null until the first load
     * finishes, and loadApps assigns a new list on each load rather than editing the old one.
     */
    public static ArrayList<PInfo> allAppsList;

    Context context;
    RecyclerView recyclerView;
    TextView allAppsTitle;
    TextView sortText;
    // Raw screen point of the last press; the popups open there.
    float touchX, touchY;

    /**
     * Receivers are kept in fields so that onDestroyView unregisters the very instances registered
     * in onCreateView; a fresh receiver object would not match.
     */
    private final BroadcastReceiver reloadAllApps = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            loadApps();
        }
    };

    private final BroadcastReceiver applyChangesAllApps = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            applyTheme();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_apps_fragment, container, false);
        context = getContext();
        recyclerView = view.findViewById(R.id.all_apps_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        allAppsTitle = view.findViewById(R.id.all_apps_title);
        sortText = view.findViewById(R.id.all_apps_sort);
        // keepTouchPoint returns false, so the press still goes on to produce the click; the
        // listener only notes where it happened.
        sortText.setOnTouchListener(this::keepTouchPoint);
        sortText.setOnClickListener(v -> MyPopUpWindow.showAllAppsPopUp(getActivity(), v, touchX, touchY));
        // Theming runs as soon as the title and sort views are found, because applyTheme touches
        // only those two and needs no app list.
        applyTheme();

        // The receivers are registered after the views are looked up, since both handlers use
        // recyclerView, allAppsTitle and sortText.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(reloadAllApps, new IntentFilter(MyBroadcast.RELOAD_ALL_APPS));
        manager.registerReceiver(applyChangesAllApps, new IntentFilter(MyBroadcast.APPLY_CHANGES_ALL_APPS));
        loadApps();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Uses the context saved in onCreateView and undoes both registrations, so a recreated
        // view does not leave old receivers pointing at the old views.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(reloadAllApps);
        manager.unregisterReceiver(applyChangesAllApps);
        super.onDestroyView();
    }

    private boolean keepTouchPoint(View view, MotionEvent motionEvent) {
        touchX = motionEvent.getRawX();
        touchY = motionEvent.getRawY();
        return false;
    }

    void applyTheme() {
        int color = Constants.getColor2(context);
        allAppsTitle.setTextColor(color);
        allAppsTitle.setTypeface(Constants.getTypeface(context));
        sortText.setTextColor(color);
        // Index 0 is the start drawable, which the layout has to supply. mutate gives this view
        // its own drawable state, so the MULTIPLY filter does not tint other users of the same
        // resource.
        sortText.getCompoundDrawablesRelative()[0].mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Reads the apps off the main thread; the list and the grid are set on the main thread.
     */
    void loadApps() {
        // Only the application context goes to the worker thread; readApps needs nothing tied to
        // the fragment.
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<PInfo> apps = readApps(appContext);
            handler.post(() -> {
                // The list is published even when the fragment is no longer added, so the picker
                // still gets the fresh apps. Only the adapter step needs the fragment attached,
                // which isAdded checks after the slow read.
                allAppsList = apps;
                if (isAdded()) recyclerView.setAdapter(new AppsAdapter(apps));
            });
        }).start();
    }

    /**
     * Every launchable app but the hidden ones, A to Z by label or the last installed first, as
     * Constants.setAlphaOrDate chose.
     */
    static ArrayList<PInfo> readApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<String> hidden = Constants.getHiddenAppsList(context);
        String iconPack = Constants.getIconPackStr(context);
        UserHandle user = Process.myUserHandle();
        HashMap<String, Long> installTimes = new HashMap<>();
        ArrayList<PInfo> apps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launcher activity gives one ResolveInfo, so a package with two launcher activities
        // adds two entries, and a hidden package drops all of its entries.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (hidden.contains(pkg)) continue;
            String activity = info.activityInfo.name;
            // A null user handle makes getAppIcon skip LauncherApps and resolve the icon through
            // PackageManager, while the PInfo still records this process's own user handle.
            apps.add(new PInfo(info.loadLabel(pm).toString(), pkg, activity, Constants.getAppIcon(context, pkg, activity, iconPack, null), user));
            try {
                // Install time is kept per package, so two activities of one package share one
                // time. A package that cannot be found gets 0, which puts it last in the
                // newest-first order.
                installTimes.put(pkg, pm.getPackageInfo(pkg, 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                installTimes.put(pkg, 0L);
            }
        }
        if (Constants.isAlphabetical(context)) {
            apps.sort((a, b) -> a.getAppname().compareToIgnoreCase(b.getAppname()));
        } else {
            // Comparing b before a sorts in descending time: installs at 200 and 100 order as 200
            // first. get cannot return null here, because every package added to apps was put in
            // installTimes in the same loop.
            apps.sort((a, b) -> Long.compare(installTimes.get(b.getPname()), installTimes.get(a.getPname())));
        }
        return apps;
    }

    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {

        private final ArrayList<PInfo> apps;

        class Holder extends RecyclerView.ViewHolder {

            ShapeableImageView app_icon;
            TextView app_name;

            Holder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                app_name.setTypeface(Constants.getTypeface(context));
                Constants.setAdaptiveShape(context, app_icon);
            }
        }

        AppsAdapter(ArrayList<PInfo> apps) {
            this.apps = apps;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Item rows reuse the single-app layout of the home picker; Holder finds app_icon and
            // app_name in it and sets their font and corner shape once per row.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_apps_select_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            PInfo app = apps.get(position);
            holder.app_icon.setImageDrawable(app.getIcon());
            holder.app_name.setText(app.getAppname());
            // Every row writes to the same touchX and touchY, so the last press wins, and that is
            // the press the following click or long press belongs to.
            holder.itemView.setOnTouchListener(AllAppsFragment.this::keepTouchPoint);
            holder.itemView.setOnClickListener(v ->
                    LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), app.userHandle, v));
            holder.itemView.setOnLongClickListener(v -> {
                // app.userHandle + "" turns the handle into its string form, or into the text
                // "null" when it has none. addAppToHome and parseUserHandle both treat that text
                // as no handle.
                MyPopUpWindow.showPopApp(getActivity(), v, position, touchX, touchY, app.getPname(), app.getLaunchName(), app.userHandle + "", false, false, false);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
