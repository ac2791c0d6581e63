/*
 * Builds the launcher's long-press menus in code: a sort menu for the all-apps list, a per-app
 * popup with a header, app shortcuts and actions, a bottom-sheet options dialog for home slots,
 * and a full-screen grid for picking an app into a home slot. Every menu row comes from
 * addItemSettings, and all sizes are percentages of the screen's pixel width or height.
 * Home-screen actions read the list stored under "home_array_new" through ArrayHelper, change
 * entries, save the list and then broadcast a reload. Only one popup is referenced at a time,
 * through the static popupWindowApp, which the row handlers and hidePopUpView dismiss.
 */
package zennotec.launcher.jarvis;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.category.CategoryFragment;
import zennotec.launcher.jarvis.settings.EditIconActivity;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LauncherUtil;
import zennotec.launcher.jarvis.utils.PInfo;
import zennotec.launcher.jarvis.utils.UninstallActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the menus carry no instance state; the static fields below are the
 * only state kept between calls.
 */
public class MyPopUpWindow {
    /**
     * Holds the picker dialog opened by selectHomeApp so the adapter's tap handler can close it;
     * each call to selectHomeApp replaces it.
     */
    private static Dialog addAppsDialog;
    /**
     * The one popup currently referenced; each show method assigns a new PopupWindow here, and row
     * handlers dismiss through this field, so a row click closes the latest popup.
     */
    public static PopupWindow popupWindowApp;
    /**
     * Width of a menu row as a percent of screen width, used only for rows built with
     * removeVisible false; it is public and mutable, so changing it resizes every later menu.
     */
    public static int width = 55;
    /**
     * Height of one menu row as a percent of screen height; popups size themselves as child count
     * times this band, e.g. 6% of 2400 px is 144 px per row.
     */
    public static int box_height = 6 ;
    /**
     * Lock state of the app whose popup was last built or toggled; showPopApp and lockApp both
     * write it, and the gear dialog of showPopApp reads it when tapped.
     */
    private static boolean isApplocked;
    private static boolean spaceAvailable;


    /**
     * Shows a focusable sort menu at the touch point with three rows: alphabetic order,
     * last-installed order and hidden apps. The alphabetic and date rows wait 100 ms, dismiss the
     * popup and then store the order and request a reload through rearrageList; the hidden-apps
     * row only dismisses the popup.
     */
    public static void showAllAppsPopUp(Activity activitiy, View view, float xPopupPosition, float yPopupPosition) {

        int mScreenWidth = activitiy.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = activitiy.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activitiy);

        LinearLayout popupLayout = new LinearLayout(activitiy);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#242B35"));
        // Corner radius is 3% of screen width, e.g. 32 px on a 1080 px wide screen, since integer
        // division drops the fraction.
        gradientDrawable.setCornerRadius(mScreenWidth * 3 / 100);
        popupLayout.setBackground(gradientDrawable);

        LinearLayout alphaLin = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.atoz, null), R.string.alphabetic_arrange, false,false);
        popupLayout.addView(alphaLin);

        LinearLayout dateLin = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.info_icon, null), R.string.by_last_installed, false,false);
        popupLayout.addView(dateLin);

        LinearLayout hiddenIcon = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon_white, null), R.string.hidden_apps, false,false);
        popupLayout.addView(hiddenIcon);

        Drawable recentDrawable = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.recent_apps_icon, null);

        // Width is 45% of screen width; height is one box_height band per row, e.g. three rows on
        // a 2400 px tall screen give 3 × 144 = 432 px. The height reads the child count, so it
        // must be computed after all rows are added.
        int popUpWindowWidth = mScreenWidth * 45/100;
        int popUpWindowHeight = popupLayout.getChildCount() * (mScreenHeight * MyPopUpWindow.box_height/100);


        popupLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(popUpWindowWidth, popUpWindowHeight);
        popupLayout.setLayoutParams(layoutParams);


        hiddenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowApp != null) {
                    popupWindowApp.dismiss();
                }
            }
        });

        alphaLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is bound to the thread handling the click, so the runnable runs on
                // the main thread 100 ms later; the popup is dismissed before the order is
                // changed.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (popupWindowApp != null) {
                                    popupWindowApp.dismiss();
                                }
                                rearrageList(activitiy,true);
                            }
                        }, 100);
            }
        });

        dateLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (popupWindowApp != null) {
                                    popupWindowApp.dismiss();
                                }
                                rearrageList(activitiy,false);
                            }
                        }, 100);
            }
        });

        // Scale pivots start at the top-left corner so the popup grows out of the touch point.
        popupLayout.setPivotX(0);
        popupLayout.setPivotY(0);

        // Flips the popup to the left when the touch point plus 40% of screen width passes the
        // right edge; e.g. on a 1080 px screen a touch at x = 800 gives 800 + 432 = 1232 > 1080,
        // so x becomes 368. The pivot then moves right so the grow animation starts from that
        // side.
        if(xPopupPosition + mScreenWidth*40/100 > mScreenWidth){
            xPopupPosition= xPopupPosition -  mScreenWidth*40/100;
            popupLayout.setPivotX(mScreenWidth);
        }

        // Opens upward when the full popup height would pass the bottom edge: with height 432 on a
        // 2400 px screen, y = 2100 gives 2532 > 2400, so y becomes 1668 and the pivot moves down.
        if(yPopupPosition + popUpWindowHeight > mScreenHeight){
            yPopupPosition= yPopupPosition - popUpWindowHeight;
            popupLayout.setPivotY(mScreenHeight);
        }


        // The last argument makes the popup focusable, so it receives key events such as back.
        popupWindowApp = new PopupWindow(popupLayout, popUpWindowWidth, popUpWindowHeight, true);
        // With TOP | START gravity the coordinates are offsets from the window's top-left corner.
        popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) xPopupPosition, (int) yPopupPosition);

        // Starts at zero scale and animates both axes to full size over 300 ms around the pivot
        // chosen above.
        popupLayout.setScaleY(0f);
        popupLayout.setScaleX(0f);
        popupLayout.animate().scaleX(1.0f).setDuration(300);
        popupLayout.animate().scaleY(1.0f).setDuration(300);


    }

    /**
     * Saves the chosen order flag, true for alphabetic and false for install date, and then
     * broadcasts a reload of the all-apps list; the save comes before the broadcast so the reload
     * it triggers can read the new value.
     */
    private static void rearrageList(Context context,boolean isAlphabeticOrder) {

        if (isAlphabeticOrder){
            Constants.setAlphaOrDate(context,true);
        }else{
            Constants.setAlphaOrDate(context,false);
        }

        MyBroadcast.reloadAllApps(context);


    }

    /**
     * One menu row of icon and label; removeVisible rows fill the parent width, others are width
     * percent of screen width and all are box_height percent of screen height.
     */
    private static LinearLayout addItemSettings(Activity activity, Drawable icon, int labelResId, boolean isRed,boolean removeVisible) {
        // Resolves the string resource with getText, which keeps any styling, and delegates to the
        // CharSequence overload.
        return addItemSettings(activity, icon, activity.getText(labelResId), isRed, removeVisible);
    }

    /**
     * Builds one horizontal row: a square icon 7% of screen width wide, then a label 3% of width
     * to its right in the launcher typeface at 14 sp. With isRed the label turns red and the icon
     * is multiplied by red, which keeps only its red channel. The caller adds the row to a parent
     * and attaches its click listener; no clicks are handled here.
     */
    static LinearLayout addItemSettings(Activity activity, Drawable icon, CharSequence label, boolean isRed,boolean removeVisible) {

        int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        Typeface face = Constants.getTypeface(activity);

        LinearLayout linearLayout= new LinearLayout(activity);
        if (removeVisible){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, box_height*mScreenHeight/100);
            linearLayout.setLayoutParams(layoutParams);
        }else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*mScreenWidth/100, box_height*mScreenHeight/100);
            linearLayout.setLayoutParams(layoutParams);
        }

        // Side padding is 3% of screen width, e.g. 32 px on 1080 px; there is no vertical padding,
        // and the content is centred vertically by the gravity set below.
        linearLayout.setPadding(mScreenWidth * 3 / 100 , 0, mScreenWidth * 3 / 100 ,0);

        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(mScreenWidth*7/100, mScreenWidth*7/100);
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(iconLayoutParams);
        imageView.setImageDrawable(icon);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(mScreenWidth*3/100,0,0,0);

        TextView textView = new TextView(activity);
        textView.setLayoutParams(textLayoutParams);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(face);
        textView.setTextColor(Color.parseColor("#FBFBFB"));

        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (isRed){
            textView.setTextColor(Color.RED);
            imageView.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        return linearLayout;
    }


    /**
     * Dismisses the shared popup only if one exists and is showing; otherwise it does nothing.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
    }


    /**
     * Thin divider for the options dialog: full width and one three-hundredth of screen width
     * tall, e.g. 3 px on a 1080 px screen and 0 px under 300 px, with 5% left and bottom margins
     * and translucent white colour.
     */
    private static View lineView(Context context) {
        int mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#90fbfbfb"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth / 300);
        layoutParams.setMargins(mScreenWidth * 5 / 100, 0, 0, mScreenWidth * 5 / 100);
        view.setLayoutParams(layoutParams);
        return view;
    }


    /**
     * Toggles the lock for one package: a package already in the locked list is unlocked;
     * otherwise it is locked only when the purchase check passes, and without it the upgrade
     * dialog opens and nothing changes. The static isApplocked is left holding the state found
     * before the toggle, not after it.
     */
    private static void lockApp(Context context,String packageName){
        ArrayList<String> lockedList = Constants.getLockedList(context);

        if (lockedList.contains(packageName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }


        if (isApplocked) {
            Constants.unlockApp(context, packageName);
        }else{
            if (!Constants.isItemPurchased(context)) {
                Constants.showPrimeDialog(context);
                return;
            }
            Constants.addApptoLock(context, packageName);
        }

    }

    /**
     * Fills the bottom sheet's option list for one home slot. All ten rows are built, but which
     * are added depends on the slot: an empty slot gets add and folder, a folder gets only remove,
     * and an app gets every row except add. position is the index into the "home_array_new" list,
     * and every handler that edits that list uses it directly. When the activity is gone it
     * returns before adding anything, leaving the already shown dialog empty.
     */
    private static void populateDialogOptions(Activity activity, BottomSheetDialog dialog, LinearLayout popUpOptionLay, int position, String packageName, String launcherName) {

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Whether this app is currently locked
        boolean isAppLocked = Constants.getLockedList(activity).contains(packageName);

        // Create options
        LinearLayout change = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.change_app, null),
                R.string.change_app, false,true);
        LinearLayout add = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.add_icon, null),
                R.string.add_app, false,true);
        LinearLayout folder = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.folder_icon_white, null),
                R.string.make_folder, false,true);
        LinearLayout lock = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lock_icon_white, null),
                isAppLocked ? R.string.unlock_str : R.string.lock_str, false,true);
        LinearLayout hide = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.hide_icon, null),
                R.string.hide_app_str, false,true);
        LinearLayout edit = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.edit_app_icon, null),
                R.string.edit_app_icon, false,true);
        LinearLayout appInfo = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.info_icon, null),
                R.string.app_info, false,true);
        LinearLayout playStore = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.baseline_play_arrow_24, null),
                R.string.play_store_str, false,true);
        LinearLayout remove = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cross_icon, null),
                R.string.remove_str, false,true);
        LinearLayout uninstall = addItemSettings(activity,
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.uninstall_icon_white, null),
                R.string.uninstall_str, true,true);

        // Add options based on packageName
        if (packageName.equalsIgnoreCase(Constants.TAG_EMPTY)) {
            popUpOptionLay.addView(add);
            popUpOptionLay.addView(folder);
        } else if (packageName.equalsIgnoreCase(Constants.TAG_FOLDER)) {
            popUpOptionLay.addView(remove);
        } else {
            popUpOptionLay.addView(change);
            popUpOptionLay.addView(folder);
            popUpOptionLay.addView(lock);
            popUpOptionLay.addView(hide);
            popUpOptionLay.addView(edit);
            popUpOptionLay.addView(playStore);
            popUpOptionLay.addView(appInfo);
            popUpOptionLay.addView(remove);
            popUpOptionLay.addView(uninstall);
        }

        // Set click listeners
        change.setOnClickListener(v -> {
            selectHomeApp(activity, position, false);
            dialog.dismiss();
        });

        add.setOnClickListener(v -> {
            selectHomeApp(activity, position, false);
            dialog.dismiss();
        });

        // Turns the slot into a folder. Entries split on "//" with the type first; an app entry
        // becomes a new list under a random 10-character key holding one entry with the package in
        // both later fields, and the slot becomes "TAG_FOLDER//key". Any other type with two or
        // more fields also becomes a folder reference, but nothing is saved under the key. An
        // entry with one field is left unchanged.
        folder.setOnClickListener(v -> {
            ArrayHelper arrayHelper = new ArrayHelper(activity);
            ArrayList<String> allApps = arrayHelper.getArray("home_array_new");
            String[] parts = allApps.get(position).split("//");

            if (parts.length > 1) {
                String type = parts[0];
                String randomString = Constants.generateRandomString(10);
                if (type.equalsIgnoreCase(Constants.TAG_APP)) {
                    String element = Constants.TAG_APP + "//" + parts[1] + "//" + parts[1];
                    ArrayList<String> newFolder = new ArrayList<>();
                    newFolder.add(element);
                    arrayHelper.saveArray(randomString, newFolder);
                }
                allApps.set(position, Constants.TAG_FOLDER + "//" + randomString);
                arrayHelper.saveArray("home_array_new", allApps);
                // The broadcast comes after both saves, so the home grid reloads the changed list.
                MyBroadcast.loadHomeIcon(activity);
            }
            dialog.dismiss();
        });

        // The sheet closes first; lockApp may then open the upgrade dialog instead of locking.
        lock.setOnClickListener(v -> {
            dialog.dismiss();
            lockApp(activity, packageName);
        });

        // Hiding needs the purchase check; without it only the upgrade dialog opens and the sheet
        // stays. On success the package joins the hidden list, the all-apps list reloads, and
        // every home slot whose second field matches the package, ignoring case, becomes an empty
        // slot, so all copies of the app leave the home screen.
        hide.setOnClickListener(v -> {
            if (Constants.isItemPurchased(activity)) {
                dialog.dismiss();
                Constants.addAppTohiddenList(activity, packageName);
                MyBroadcast.reloadAllApps(activity);
                ArrayHelper arrayHelper = new ArrayHelper(activity);
                ArrayList<String> allApps = arrayHelper.getArray("home_array_new");
                for (int i = 0; i < allApps.size(); i++) {
                    String[] parts = allApps.get(i).split("//");
                    if (parts.length > 1 && parts[1].equalsIgnoreCase(packageName)) {
                        allApps.set(i, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                    }
                }
                arrayHelper.saveArray("home_array_new", allApps);
                MyBroadcast.loadHomeIcon(activity);
            } else {
                Constants.showPrimeDialog(activity);
            }
        });

        // Opens the icon editor with the app label, falling back to the package name when the
        // package is not installed. compareString follows ComponentName.toString()'s
        // "ComponentInfo{package/class}" form, e.g. ComponentInfo{com.example/com.example.Main}.
        edit.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intentedit = new Intent(activity, EditIconActivity.class);
            PackageManager packageManager = activity.getPackageManager();
            String defaultName;
            try {
                ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
                defaultName = (String) packageManager.getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                defaultName = packageName;
            }
            intentedit.putExtra("appname", defaultName);
            intentedit.putExtra("launchname", launcherName);
            intentedit.putExtra("packagename", packageName);
            String compareString = "ComponentInfo{" + packageName + "/" + launcherName + "}";
            intentedit.putExtra("compareString", compareString);
            activity.startActivity(intentedit);
        });

        // Tries the store app's market: URI first, then the store web page over https, and shows a
        // toast only when neither has a handler.
        playStore.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens this package's details page in system settings, falling back to the general
        // application list when that screen has no handler.
        appInfo.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }
        });

        // Clears the slot to TAG_EMPTY//TAG_EMPTY instead of removing it, so the list keeps its
        // size and other slots keep their positions.
        remove.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayHelper arrayHelper = new ArrayHelper(activity);
            ArrayList<String> allApps = arrayHelper.getArray("home_array_new");
            allApps.set(position, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            arrayHelper.saveArray("home_array_new", allApps);
            MyBroadcast.loadHomeIcon(activity);
        });

        // The sheet closes and uninstalling is handed to UninstallActivity through uninstallApp.
        uninstall.setOnClickListener(v -> {
            dialog.dismiss();
            uninstallApp(activity, packageName);
        });

    }


    /**
     * Opens the bottom-sheet options for one home slot. Empty slots and folders show at once with
     * the icon and name hidden; for an app the label and icon are looked up on a background
     * thread, and the sheet is shown from the main thread once they are ready. In both cases the
     * dialog is shown first and its rows are added right after.
     */
    public static void showDragDropDialog(Activity activity, int position, String packageName, String launcherName) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.pop_up_option);

        RoundedImageView app_icon = dialog.findViewById(R.id.imageView20);
        TextView app_name = dialog.findViewById(R.id.app_name_text);
        LinearLayout pop_up_option_lay = dialog.findViewById(R.id.pop_up_option_lay);

        // findViewById on a dialog can return null, so each view is checked; padding is half a
        // percent of screen width and the corner radius 4%, e.g. 5 px and 43 px on a 1080 px
        // screen.
        if (app_icon != null) {
            app_icon.setPadding(mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200);
            app_icon.setCornerRadius(mScreenWidth * 4 / 100);
        }

        if (app_name != null) {
            app_name.setMaxLines(1);
            app_name.setEllipsize(TextUtils.TruncateAt.END);
            app_name.setTypeface(Constants.getTypeface(activity));
            app_name.setGravity(Gravity.CENTER_VERTICAL);
            app_name.setTextColor(Color.WHITE);
        }

        if (packageName.equalsIgnoreCase(Constants.TAG_EMPTY) || packageName.equalsIgnoreCase(Constants.TAG_FOLDER)) {
            if (app_icon != null) app_icon.setVisibility(View.GONE);
            if (app_name != null) app_name.setVisibility(View.GONE);
            dialog.show();
            populateDialogOptions(activity, dialog, pop_up_option_lay, position, packageName, launcherName);
            return;
        }

        // Load app info in background
        new Thread(() -> {
            // The name defaults to the unknown-app string and the icon to null; a null icon is
            // never set, so the layout's own image stays.
            final String unknownApp = activity.getString(R.string.unknown_app);
            String fetchedAppName = unknownApp;
            Drawable appIcon = null;

            try {
                PackageManager packageManager = activity.getPackageManager();
                ApplicationInfo app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                fetchedAppName = (String) packageManager.getApplicationLabel(app);
                // The icon is fetched only after the label lookup succeeds, so a missing package
                // gets neither and only a log entry.
                appIcon = Constants.getAppIcon(activity, packageName, launcherName, Constants.getIconPackStr(activity), null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MyPopUpWindow", "Package not found: " + packageName, e);
            }

            // Update UI on main thread
            String finalAppName = fetchedAppName;
            Drawable finalAppIcon = appIcon;
            // Views and dialogs must be used from the UI thread, so the results are posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The activity may have finished while the lookup ran; in that case the update is
                // skipped and no dialog is shown.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (app_name != null) {
                    app_name.setText(finalAppName);
                }
                if (app_icon != null && finalAppIcon != null) {
                    app_icon.setImageDrawable(finalAppIcon);
                }
                dialog.show();
                populateDialogOptions(activity, dialog, pop_up_option_lay, position, packageName, launcherName);
            });
        }).start();
    }

    /**
     * Opens a full-screen picker of every app in AllAppsFragment.allAppsList as a four-column
     * grid; tapping one writes it into home slot location. When the shared list is still null the
     * grid gets no adapter and shows nothing.
     */
    public static void selectHomeApp(Context context, int location, boolean isQuickSettings) {
        int mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        String mySelectedIconpack = Constants.getIconPackStr(context);

        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);
        if (addAppsDialog.getWindow() != null) {
            // Sizes the dialog window to the full screen in pixels.
            addAppsDialog.getWindow().setLayout(mScreenWidth, mScreenHeight);
        }

        TextView textView = addAppsDialog.findViewById(R.id.select_app);
        textView.setTypeface(Constants.getTypeface(context));

        IndexFastScrollRecyclerView mRecyclerView = addAppsDialog.findViewById(R.id.recyler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        if (AllAppsFragment.allAppsList != null) {
            AllAppsAdapter allAppsAdapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, mySelectedIconpack, location, isQuickSettings);
            mRecyclerView.setAdapter(allAppsAdapter);
        }
        addAppsDialog.show();
    }

    /**
     * Grid adapter for the picker that also implements SectionIndexer, so the fast-scroll bar can
     * show first-letter sections. Every item writes to the same home slot index, location, when
     * tapped.
     */
    private static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private List<PInfo> appsInfos;
        private Context context;
        ArrayHelper arrayHelper;
        private int location;
        Typeface tf;
        /**
         * Adapter index of the first item of each section, in section order; getSections fills it
         * and getPositionForSection reads it, so getSections must run first.
         */
        private ArrayList<Integer> mSectionPositions;
        boolean isQuickSettings;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ShapeableImageView app_icon;
            public TextView app_name;
            public LinearLayout single_list;

            /**
             * Reads tf from the adapter, which the constructor sets before any holder can be
             * created; each icon gets the launcher's adaptive shape.
             */
            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);

                app_name.setTypeface(tf);
                Constants.setAdaptiveShape(context, app_icon);
            }
        }

        /**
         * The list is kept by reference, so this adapter sees the same list object as
         * AllAppsFragment.allAppsList.
         */
        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String myiconpack, int location, boolean quickLay) {
            this.appsInfos = appsInfos;
            this.context = context;
            this.location = location;
            arrayHelper = new ArrayHelper(context);
            tf = Constants.getTypeface(context);
            this.isQuickSettings = quickLay;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_apps_select_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Binds icon and label from the PInfo; pname and lname are captured per position for
            // the tap handler below.
            PInfo appInfo = appsInfos.get(position);
            String pname = appInfo.getPname();
            String lname = appInfo.getLaunchName();
            holder.app_icon.setImageDrawable(appInfo.getIcon());
            holder.app_name.setText(appInfo.getAppname());

            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shrinks the tile to 85% over 200 ms as tap feedback, then scales it back to
                    // full size.
                    holder.single_list.animate().scaleY(0.85f).scaleX(0.85f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            holder.single_list.animate().scaleY(1f).scaleX(1f);
                        }
                    }).setDuration(200);
                    // Writes "package//launcher" into the slot at once, replacing the previous
                    // entry; a location outside the list's range makes ArrayList.set throw.
                    String element = pname + "//" + lname;
                    ArrayList<String> allApps = arrayHelper.getArray("home_array_new");
                    allApps.set(location, element);
                    arrayHelper.saveArray("home_array_new", allApps);
                    // After 250 ms, Constants.addAppToHome records the app for this slot with the
                    // user handle as text, the home grid reloads, and the picker closes if it is
                    // still showing.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Constants.addAppToHome(context, pname, lname, appInfo.userHandle + "", true, location, true);
                                    MyBroadcast.loadHomeIcon(context);
                                    if (addAppsDialog != null && addAppsDialog.isShowing()) {
                                        addAppsDialog.dismiss();
                                    }
                                }
                            }, 250);
                }
            });

        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Builds sections in list order from the upper-cased first character of each name, keeping
         * only the first index of each, e.g. Alarm, Apps, Books give sections A and B at positions
         * 0 and 2. Every empty name adds its own "##" section, so that label can repeat. Each call
         * resets mSectionPositions, and a null or empty list gives no sections.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos == null || appsInfos.size() <= 0) {
                return new String[0];
            }
            int listSize = appsInfos.size();
            for (int i = 0; i < listSize; i++) {
                if (appsInfos.get(i).getAppname().length() > 0) {
                    String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                    if (!sections.contains(section)) {
                        sections.add(section);
                        mSectionPositions.add(i);
                    }
                } else {
                    sections.add("##");
                    mSectionPositions.add(i);
                }
            }
            return sections.toArray(new String[0]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    /**
     * Shows the long-press popup for one app at the touch point. With removeVisible it holds only
     * a Remove row that deletes index position from "home_array_new". Otherwise it shows a header
     * with icon and label, up to four app shortcuts when the app is unlocked and this launcher is
     * the default, and, off the home screen, add-to-home, uninstall and, from a category page,
     * remove. On the home screen with nothing to show it returns without any popup; otherwise a
     * 300 ms callback makes the pressed view visible again unless a drag has started.
     */
    public static void showPopApp(Activity activitiy, View view, int position, float xPopupPosition, float yPopupPosition, String pName, String lName,String userHandle,boolean isHomeScreen,boolean fromCat,boolean removeVisible) {

        int mScreenWidth = activitiy.getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = activitiy.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activitiy);

        LinearLayout popupLayout = new LinearLayout(activitiy);

        if (removeVisible){
            LinearLayout remove = addItemSettings(activitiy,
                    ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null),
                    R.string.remove_str, false,false);
            popupLayout.addView(remove);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#242B35"));
            gradientDrawable.setCornerRadius(mScreenWidth * 3 / 100);
            popupLayout.setBackground(gradientDrawable);

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                    ArrayList<String> allApps = arrayHelper.getArray("home_array_new");

                    // Removes the entry outright, so later slots shift down one index, unlike the
                    // empty-slot replacement used by populateDialogOptions.
                    allApps.remove(position);
                    arrayHelper.saveArray("home_array_new", allApps);
                    MyBroadcast.loadHomeIcon(activitiy);
                    popupWindowApp.dismiss();
                }
            });


            // 60% of screen width wide and one box_height band tall for the single row.
            int popUpWindowWidth = mScreenWidth * 60/100;
            int popUpWindowHeight = popupLayout.getChildCount() * (mScreenHeight * MyPopUpWindow.box_height/100);


            popupLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(popUpWindowWidth, popUpWindowHeight);
            popupLayout.setLayoutParams(layoutParams);

            popupLayout.setPivotX(0);
            popupLayout.setPivotY(0);

            if(xPopupPosition + mScreenWidth*40/100 > mScreenWidth){
                xPopupPosition= xPopupPosition -  mScreenWidth*40/100;
                popupLayout.setPivotX(mScreenWidth);
            }

            if(yPopupPosition + popUpWindowHeight > mScreenHeight){
                yPopupPosition= yPopupPosition - popUpWindowHeight;
                popupLayout.setPivotY(mScreenHeight);
            }

            // The previous popup is dismissed before popupWindowApp is replaced, so it does not
            // stay on screen without a reference.
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }


            // Focusable only when the popup comes neither from a category page nor from the home
            // screen: fromCat true or isHomeScreen true gives false.
            popupWindowApp = new PopupWindow(popupLayout, popUpWindowWidth, popUpWindowHeight, fromCat?false:!isHomeScreen);
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) xPopupPosition, (int) yPopupPosition);

            popupLayout.setScaleY(0f);
            popupLayout.setScaleX(0f);
            popupLayout.animate().scaleX(1.0f).setDuration(300);
            popupLayout.animate().scaleY(1.0f).setDuration(300);



        }else{
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#242B35"));
            gradientDrawable.setCornerRadius(mScreenWidth * 3 / 100);
            popupLayout.setBackground(gradientDrawable);


            // Header band 5% of screen height with the icon at the left, the name after it and,
            // off the home screen, the gear and info icons at the right, over a thin divider
            // aligned to its bottom. It counts as one child when the popup height is computed,
            // which uses box_height rather than 5%.
            RelativeLayout headerLayout = new RelativeLayout(activitiy);
            LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mScreenHeight*5/100);
            headerLayout.setLayoutParams(headerLayoutParams);


            View bottomView = new View(activitiy);
            // Divider height is one three-hundredth of screen width, with 3% side margins.
            RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth / 300);
            viewLayoutParams.setMargins(mScreenWidth * 3 / 100, 0, mScreenWidth * 3 / 100 ,0);
            viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            bottomView.setLayoutParams(viewLayoutParams);
            bottomView.setLayoutParams(viewLayoutParams);
            bottomView.setBackgroundColor(Color.parseColor("#90fbfbfb"));


            popupLayout.addView(headerLayout);

            TextView app_name = new TextView(activitiy);
            RelativeLayout.LayoutParams app_name_params = new RelativeLayout.LayoutParams(mScreenWidth * 30 / 100, mScreenHeight * 5 / 100);

            app_name_params.setMargins(mScreenWidth * 10 / 100, 0, 0, 0);
            app_name.setMaxLines(1);
            app_name.setEllipsize(TextUtils.TruncateAt.END);
            app_name.setLayoutParams(app_name_params);
            app_name.setTypeface(Constants.getTypeface(activitiy));
            app_name.setGravity(Gravity.CENTER_VERTICAL);
            app_name.setTextColor(Color.WHITE);

            PackageManager packageManager = activitiy.getPackageManager();
            String appName;
            ApplicationInfo app;
            try {
                app = packageManager.getApplicationInfo(pName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                app = null;
            }

            // A package that cannot be found shows as (unknown) instead of throwing.
            appName = (String) (app != null ? packageManager.getApplicationLabel(app) : "(unknown)");

            //Setting App Name
            app_name.setText(appName);

            RoundedImageView app_icon = new RoundedImageView(activitiy);
            // The icon square is 3% of screen height, e.g. 72 px on a 2400 px tall screen.
            RelativeLayout.LayoutParams app_icon_params = new RelativeLayout.LayoutParams(mScreenHeight * 3 / 100, mScreenHeight * 3 / 100);
            app_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
            app_icon_params.setMargins(mScreenWidth * 3 / 100, 0, 0, 0);
            app_icon.setLayoutParams(app_icon_params);
            app_icon.setPadding(mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200);
            app_icon.setCornerRadius(mScreenWidth * 8 / 100);

            app_icon.setImageDrawable(Constants.getAppIcon(activitiy, pName, lName, Constants.getIconPackStr(activitiy), null));
            headerLayout.addView(app_icon);


            ImageView options = new ImageView(activitiy);
            RelativeLayout.LayoutParams settings_params = new RelativeLayout.LayoutParams(mScreenHeight * 4 / 100, mScreenHeight * 4 / 100);
            settings_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            settings_params.addRule(RelativeLayout.CENTER_VERTICAL);
            settings_params.setMargins(0, 0, mScreenWidth * 2 / 100, 0);
            options.setLayoutParams(settings_params);
            options.setImageResource(R.drawable.baseline_settings_24);
            options.setPadding(mScreenWidth / 100, mScreenWidth / 100, mScreenWidth / 100, mScreenWidth / 100);


            ImageView infoIcon = new ImageView(activitiy);
            RelativeLayout.LayoutParams info_params = new RelativeLayout.LayoutParams(mScreenHeight * 4 / 100, mScreenHeight * 4 / 100);
            info_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            // The info icon sits 5% of screen height from the right edge, left of the gear, which
            // sits 2% of screen width from it.
            info_params.setMargins(0, 0, mScreenHeight * 5 / 100, 0);
            info_params.addRule(RelativeLayout.CENTER_VERTICAL);
            infoIcon.setLayoutParams(info_params);
            infoIcon.setImageResource(R.drawable.baseline_info_24);
            infoIcon.setPadding(mScreenWidth / 100, mScreenWidth / 100, mScreenWidth / 100, mScreenWidth / 100);

            headerLayout.addView(app_name);
            headerLayout.addView(bottomView);

            // The gear and info icons are added to the header only off the home screen.
            if (!isHomeScreen) {
                headerLayout.addView(options);
                headerLayout.addView(infoIcon);
            }

            // Stores the package's lock state in the shared flag; the gear dialog and the shortcut
            // step below both read it.
            if (Constants.getLockedList(activitiy).contains(pName)) {
                isApplocked = true;
            } else {
                isApplocked = false;
            }

            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activitiy == null) return;
                    // Tapping the gear sets pop_up_intro, which stops the first-time shake in
                    // showGuideFirstTime for later popups.
                    MyApplication.getPrefs(activitiy).edit().putBoolean("pop_up_intro", true).apply();
                    // Builds a bottom sheet with edit, lock or unlock, and hide rows, each
                    // followed by a divider, and then closes this popup through hidePopUpView.
                    BottomSheetDialog dialog = new BottomSheetDialog(activitiy);
                    dialog.setContentView(R.layout.pop_up_option);
                    dialog.show();

                    RoundedImageView app_icon = dialog.findViewById(R.id.imageView20);
                    TextView app_name = dialog.findViewById(R.id.app_name_text);

                    app_icon.setPadding(mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200, mScreenWidth / 200);
                    app_icon.setCornerRadius(mScreenWidth * 4 / 100);

                    app_icon.setImageDrawable(Constants.getAppIcon(activitiy, pName, lName, Constants.getIconPackStr(activitiy), null));

                    PackageManager packageManager = activitiy.getPackageManager();

                    // An empty slot shows a generic icon and a select-app prompt; a package that
                    // cannot be found shows unknown and returns before any rows are added, so the
                    // popup also stays open.
                    if (pName.equalsIgnoreCase(Constants.TAG_EMPTY)) {
                        app_icon.setImageResource(R.drawable.baseline_apps_24);
                        app_name.setText(R.string.select_app);
                    } else {
                        ApplicationInfo info;
                        try {
                            info = packageManager.getApplicationInfo(
                                    pName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            app_icon.setImageResource(R.drawable.baseline_apps_24);
                            app_name.setText("unknown");
                            return;
                        }
                        app_name.setText((String) packageManager.getApplicationLabel(info));

                        app_icon.setImageDrawable(Constants.getAppIcon(activitiy, pName, lName, Constants.getIconPackStr(activitiy), null));

                    }
                    app_name.setMaxLines(1);
                    app_name.setEllipsize(TextUtils.TruncateAt.END);
                    app_name.setTypeface(Constants.getTypeface(activitiy));
                    app_name.setGravity(Gravity.CENTER_VERTICAL);
                    app_name.setTextColor(Color.WHITE);

                    Drawable editIcon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.edit_app_icon, null);
                    LinearLayout pop_up_option_lay = dialog.findViewById(R.id.pop_up_option_lay);
                    LinearLayout edit = addItemSettings(activitiy, editIcon, R.string.edit_app_icon, false, true);
                    pop_up_option_lay.addView(edit);
                    pop_up_option_lay.addView(lineView(activitiy));

                    LinearLayout lock;
                    // The row follows the shared lock flag as it stands when the gear is tapped,
                    // choosing the open or closed lock icon and label to match.
                    if (isApplocked) {
                        Drawable lockIcon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.unlock_icon_white, null);
                        lock = addItemSettings(activitiy, lockIcon, R.string.unlock_str, false, true);
                        pop_up_option_lay.addView(lock);
                    } else {
                        Drawable lockIcon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.lock_icon_white, null);
                        lock = addItemSettings(activitiy, lockIcon, R.string.lock_str, false, true);
                        pop_up_option_lay.addView(lock);
                    }

                    pop_up_option_lay.addView(lineView(activitiy));
                    Drawable hideIcon = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon, null);
                    LinearLayout hide = addItemSettings(activitiy, hideIcon, R.string.hide_app_str, false, true);
                    pop_up_option_lay.addView(hide);
                    pop_up_option_lay.addView(lineView(activitiy));


                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Same label lookup as the header, with (unknown) for a missing
                            // package, done through the application context.
                            PackageManager packageManager = activitiy.getApplicationContext().getPackageManager();
                            String appName;
                            ApplicationInfo app;
                            try {
                                app = packageManager.getApplicationInfo(pName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                app = null;
                            }
                            appName = (String) (app != null ? packageManager.getApplicationLabel(app) : "(unknown)");

                            Intent intentedit = new Intent(activitiy, EditIconActivity.class);
                            intentedit.putExtra("appname", appName);
                            intentedit.putExtra("launchname", lName);
                            intentedit.putExtra("packagename", pName);
                            String compareString = "ComponentInfo{" + pName + "/" + lName + "}";
                            intentedit.putExtra("compareString", compareString);
                            activitiy.startActivity(intentedit);
                        }
                    });

                    // Same rule as the hide option of the drag dialog: the purchase check is
                    // required, then every home slot holding this package is emptied and both
                    // lists reload.
                    hide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Constants.isItemPurchased(activitiy)) {
                                dialog.dismiss();
                                Constants.addAppTohiddenList(activitiy,pName);
                                MyBroadcast.reloadAllApps(activitiy);

                                ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                                ArrayList<String> allApps = arrayHelper.getArray("home_array_new");
                                for (int i = 0; i < allApps.size(); i++) {
                                    String[] parts = allApps.get(i).split("//");
                                    if (parts.length > 1 && parts[1].equalsIgnoreCase(pName)) {
                                        allApps.set(i, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
                                    }
                                }
                                arrayHelper.saveArray("home_array_new", allApps);
                                MyBroadcast.loadHomeIcon(activitiy);

                            } else {
                                Constants.showPrimeDialog(activitiy);
                            }
                        }
                    });

                    lock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After 200 ms the sheet closes and lockApp toggles the lock; this
                            // sheet's label is not updated, so the change shows in the next popup.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    lockApp(activitiy,pName);
                                }
                            }, 200);

                        }
                    });

                    hidePopUpView();
                }
            });

            // After 200 ms dismisses the popup and opens this app's system details page, falling
            // back to the general application list.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + pName));
                                activitiy.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activitiy.startActivity(intent);
                            }
                        }
                    }, 200);
                }
            });


            // hasExtractedIDs decides whether a home-screen popup is shown. It stays false for a
            // locked app. When this launcher is default it starts true and becomes false only when
            // the query returns an empty list, so an exception leaves it true. When another
            // launcher is default it is true only off the home screen.
            boolean hasExtractedIDs = false;

            if (!isApplocked) {

                if (LauncherUtil.isLauncherDefault(activitiy)) {
                    // Shortcut queries through LauncherApps are allowed only for the default
                    // launcher, hence the isLauncherDefault check before calling getShortcuts.
                    LauncherApps launcherApps = (LauncherApps) activitiy.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                    hasExtractedIDs = true;

                    try {
                        // Asks for the package's dynamic, manifest and pinned shortcuts, for the
                        // user derived from the package's uid.
                        List<ShortcutInfo> list =
                                launcherApps.getShortcuts(
                                        new LauncherApps.ShortcutQuery()
                                                .setPackage(pName)
                                                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                                                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED),
                                        UserHandle.getUserHandleForUid(activitiy.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA)));

                        // Only an empty result counts as having no shortcuts
                        hasExtractedIDs = !(null != list && list.isEmpty());

                        if (null != list && !list.isEmpty()) {
                            // Show at most four shortcuts
                            if (list.size() >= 4) {
                                list.subList(4, list.size()).clear();
                            }

                            for (ShortcutInfo item : list) {
                                try {
                                    // Each shortcut becomes a row with its icon at the screen
                                    // density and its short label; a shortcut whose icon or row
                                    // fails is logged and skipped while the others are still
                                    // added.
                                    LinearLayout shortcutItem = Constants.addItemSettings2(
                                            activitiy,
                                            launcherApps.getShortcutIconDrawable(
                                                    item,
                                                    activitiy.getResources().getDisplayMetrics().densityDpi
                                            ),
                                            item.getShortLabel() + ""
                                    );

                                    popupLayout.addView(shortcutItem);

                                    shortcutItem.setOnClickListener(shortcutView -> {
                                        try {
                                            // Launch failures are only logged; the popup is
                                            // dismissed either way.
                                            launcherApps.startShortcut(
                                                    item.getPackage(),
                                                    item.getId(),
                                                    null,
                                                    null,
                                                    item.getUserHandle()
                                            );
                                        } catch (Exception e) {
                                            Log.w("ShortcutLaunch", "Failed to launch shortcut", e);
                                        }

                                        if (popupWindowApp != null) {
                                            popupWindowApp.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.w("ShortcutIcon", "Failed to render shortcut", e);
                                }
                            }
                        }

                    } catch (SecurityException | PackageManager.NameNotFoundException e) {
                        Log.w("ShortcutAccess", "Permission denied or app not found", e);
                    } catch (Exception e) {
                        Log.e("ShortcutError", "Unexpected error fetching shortcuts", e);
                    }
                } else {

                    if (!isHomeScreen) {
                        hasExtractedIDs = true;
                    }
                }
            }

            // On the home screen with nothing to show, returns before sizing or showing a popup;
            // the visibility callbacks at the end are not posted in that case.
            if (!hasExtractedIDs && isHomeScreen) {
                return;
            }

            // Action rows are added only when the popup is not for the home screen.
            if (!isHomeScreen) {
                LinearLayout change = addItemSettings(activitiy,
                        ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.change_app, null),
                        R.string.change_app, false,false);
                if (isHomeScreen) {

                    popupLayout.addView(change);

                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectHomeApp(activitiy, position, false);
                            popupWindowApp.dismiss();
                        }
                    });
                }

                // Add to home passes the app and its user handle to Constants.addAppToHome; the
                // popup stays open afterwards.
                LinearLayout addToHome = addItemSettings(activitiy,
                        ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.home_all_apps_filled, null),
                        R.string.add_to_home, false,false);
                if (!isHomeScreen) {

                    popupLayout.addView(addToHome);

                    addToHome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Constants.addAppToHome(activitiy, pName, lName,userHandle, false, 0, true);
                        }
                    });
                }

                LinearLayout remove = addItemSettings(activitiy,
                        ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null),
                        R.string.remove_str, false,false);
                if (isHomeScreen) {
                    popupLayout.addView(remove);

                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                            ArrayList<String> allApps = arrayHelper.getArray("home_array_new");

                            allApps.remove(position);
                            arrayHelper.saveArray("home_array_new", allApps);
                            MyBroadcast.loadHomeIcon(activitiy);
                            popupWindowApp.dismiss();
                        }
                    });
                }

                // From a category page, except during a recent-app long press, adds a Remove row
                // that deletes index position from a copy of the MAIN_CAT_LIST list. An index
                // outside the list is logged and shown in a toast, and the list is saved
                // unchanged; the category page reloads and the popup closes either way.
                if (fromCat){
                    if (!CategoryFragment.RECENT_APP_LONG_PRESS){
                        popupLayout.addView(remove);


                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                                ArrayList<String> allApps = new ArrayList<>(
                                        arrayHelper.getArray(CategoryFragment.MAIN_CAT_LIST));

                                if (position >= 0 && position < allApps.size()) {
                                    allApps.remove(position);
                                } else {
                                    Log.w("MyPopUpWindow",
                                            "Invalid index " + position + " for list size " + allApps.size());
                                    Toast.makeText(activitiy, "Unable to remove item", Toast.LENGTH_SHORT).show();
                                }

                                arrayHelper.saveArray(CategoryFragment.MAIN_CAT_LIST, allApps);
                                MyBroadcast.reloadCategoryPage(activitiy);
                                popupWindowApp.dismiss();
                            }
                        });
                    }
                }


                // Uninstall is the last action row, shown in red; after 200 ms its background is
                // cleared, the popup closes and UninstallActivity starts.
                LinearLayout uninstall = addItemSettings(activitiy,
                        ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.uninstall_icon_white, null),
                        R.string.uninstall_str, true,false);
                popupLayout.addView(uninstall);

                uninstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uninstall.setBackgroundColor(Color.TRANSPARENT);
                                if (popupWindowApp != null) {
                                    popupWindowApp.dismiss();
                                }
                                uninstallApp(activitiy, pName);
                            }
                        }, 200);
                    }
                });
            }

            // 60% of screen width wide and one box_height band per child, header and shortcut rows
            // included; e.g. header, two shortcuts, add-to-home and uninstall on a 2400 px tall
            // screen give 5 × 144 = 720 px.
            int popUpWindowWidth = mScreenWidth * 60 / 100;
            int popUpWindowHeight = popupLayout.getChildCount() * (mScreenHeight * MyPopUpWindow.box_height / 100);

            popupLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(popUpWindowWidth, popUpWindowHeight);
            popupLayout.setLayoutParams(layoutParams);

            popupLayout.setPivotX(0);
            popupLayout.setPivotY(0);

            if (xPopupPosition + mScreenWidth * 40 / 100 > mScreenWidth) {
                xPopupPosition = xPopupPosition - mScreenWidth * 40 / 100;
                popupLayout.setPivotX(mScreenWidth);
            }

            // appSize is an extra vertical offset taken from getHomeAppSize: 40% of that value
            // used as a percent of screen width, e.g. 50 gives 20%, which is 216 px on a 1080 px
            // screen.
            int appSize = (Constants.getHomeAppSize(activitiy) * 40 / 100) * mScreenWidth / 100;

            // Opens above the touch point by its height plus appSize when it would pass the
            // bottom, else below it by appSize; e.g. y = 2000 and height 720 on a 2400 px screen
            // give 2720 > 2400, so y = 2000 − 720 − 216 = 1064.
            if (yPopupPosition + popUpWindowHeight > mScreenHeight) {
                yPopupPosition = yPopupPosition - popUpWindowHeight - appSize;
                popupLayout.setPivotY(mScreenHeight);
            } else {
                yPopupPosition = yPopupPosition + appSize;
            }

            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            popupWindowApp = new PopupWindow(popupLayout, popUpWindowWidth, popUpWindowHeight, fromCat?false:!isHomeScreen);
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) xPopupPosition, (int) yPopupPosition);

            popupLayout.setScaleY(0f);
            popupLayout.setScaleX(0f);
            popupLayout.animate().scaleX(1.0f).setDuration(300);
            popupLayout.animate().scaleY(1.0f).setDuration(300);

            // One second after the popup appears, shakes the gear icon unless pop_up_intro has
            // already been set.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            showGuideFirstTime(activitiy, infoIcon, options);
                        }
                    }, 1000);

        }

        // Both callbacks restore the pressed icon after 300 ms unless a drag began in the home or
        // category fragment; each checks its own flag, and the category one leaves home icons to
        // the home callback.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!HomeFragment.drag_started) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!isHomeScreen && !CategoryFragment.drag_started) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);

    }

    /**
     * Uninstalling is delegated to UninstallActivity, which receives the package under the
     * package_name extra and is started from the given context.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(context, UninstallActivity.class);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    /**
     * Shakes the options view with Techniques.Shake, a 1000 ms run with repeat 3, until a gear tap
     * sets pop_up_intro; any null argument makes the call do nothing.
     */
    static void showGuideFirstTime(Context context, View infoIcon, View options) {
        if (context == null) return;
        if (infoIcon == null) return;
        if (options == null) return;

        if (!MyApplication.getPrefs(context).getBoolean("pop_up_intro", false)) {
            YoYo.with(Techniques.Shake)
                    .repeat(3)
                    .duration(1000)
                    .playOn(options);
        }
    }

}
