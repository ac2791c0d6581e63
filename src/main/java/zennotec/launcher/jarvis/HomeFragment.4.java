package zennotec.launcher.jarvis;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Home screen fragment. Views and sizes are held in static fields so static methods such as
 * startEndPulseEffect can reach them. Those methods work on whichever views the last reload
 * created.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    Context context;
    PopupWindow popupWindow;
    /**
     * w and h are the base for every percentage size in this class. They must be set before any
     * popup or layout method runs, or every size computes to 0.
     */
    public static int w;
    public static int h;
    public static RelativeLayout app_icons_lay;
    public static RelativeLayout app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8,
            app_container_9, app_container_10, app_container_11, app_container_12, app_container_no_more, app_container_14, app_container_15;
    private static PulsatorLayout pulseEffect;
    private static ImageView settings_2;
    private static RelativeLayout pulse_lay;

    /**
     * Shows the menu for an empty home slot. position indexes the "home_array_new" list and must
     * be a valid index in it when "make folder" is tapped.
     */
    private void showEmptyBoxPopup(View view, int position) {
        Typeface typeface = Constants.getTypeface(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.popup_list, null);

        LinearLayout popupContainer = popupView.findViewById(R.id.popup_container);

        // iconArray and titleArray must stay the same length and order. The click branches below
        // use index 0 for "add app" and 1 for "make folder".
        int[] iconArray = {R.drawable.baseline_apps_24, R.drawable.folder_icon_small};
        String[] titleArray = {context.getString(R.string.add_app), context.getString(R.string.make_folder)};

        for (int index = 0; index < iconArray.length; index++) {
            View itemView = layoutInflater.inflate(R.layout.popup_item, popupContainer, false);
            ImageView itemIcon = itemView.findViewById(R.id.item_icon);
            TextView itemTitle = itemView.findViewById(R.id.item_text);
            // Copied into a new variable because the lambda can only capture effectively final
            // locals.
            int finalIndex = index;
            itemTitle.setTypeface(typeface);
            itemIcon.setImageResource(iconArray[index]);
            itemTitle.setText(titleArray[index]);

            itemView.setOnClickListener(view2 -> {
                if (finalIndex == 0) {
                    MyPopUpWindow.selectHomeApp(context, position, false);
                }
                if (finalIndex == 1) {
                    // Replace the slot with a new folder; an app in the slot moves into it
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    ArrayList<String> list = arrayHelper.getArray("home_array_new");
                    // Home entries take the form tag//identifier. An entry without "//" gives a
                    // single element, so nothing is changed.
                    String[] tagIdentifier = list.get(position).split("//");
                    if (tagIdentifier.length > 1) {
                        String tag = tagIdentifier[0];
                        String generateKey = Constants.generateRandomString(10);
                        if (tag.equalsIgnoreCase(Constants.TAG_APP)) {
                            // The folder's first entry repeats the identifier in both fields,
                            // giving app//x//x.
                            String newTag = Constants.TAG_APP + "//" + tagIdentifier[1] + "//" + tagIdentifier[1];
                            ArrayList<String> list_folder = new ArrayList<>();
                            list_folder.add(newTag);
                            // The folder contents are saved under the new key before the home list
                            // points to it.
                            arrayHelper.saveArray(generateKey, list_folder);
                        }
                        // For any tag other than an app, the slot still becomes a folder, and no
                        // list has been saved under generateKey.
                        list.set(position, Constants.TAG_FOLDER + "//" + generateKey);

                        arrayHelper.saveArray("home_array_new", list);
                        // Sent only after the save, so the reload reads the updated list.
                        MyBroadcast.loadHomeIcon(context);
                    }
                }
                // Refers to the field, which each call reassigns. The newest popup is the one
                // dismissed.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                }

            });
            popupContainer.addView(itemView);
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is 15% of h. For example, h = 2000 gives 300 px.
        int height = h * 15 / 100;
        boolean focusable = true;

        // Focusable with a background and outside touches enabled, so tapping outside or pressing
        // back closes the popup.
        popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8.0f);
        // Opens 10 px below the tapped slot.
        popupWindow.showAsDropDown(view, 0, 10);
    }

    private void showHomePageWidgets() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.home_page_widgets);

        dialog.show();
    }

    /**
     * Builds a three-row menu 40% of w wide. Each row is w * 10 / 100 high, so the three rows fill
     * the w * 30 / 100 popup height. For example, w = 1080 gives 432 x 108 rows in a 432 x 324
     * popup.
     */
    private void showHomePopSettings() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 20 / 100));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#111111"));
        gradientDrawable.setCornerRadius(w * 3 / 100);
        // Integer division: w = 1080 gives a 3 px stroke, and any w below 300 gives 0, which means
        // no visible border.
        gradientDrawable.setStroke(w / 300, Constants.getColor2(context));
        linearLayout.setBackground(gradientDrawable);

        TextView textView1 = new TextView(context);
        textView1.setText(getString(R.string.add_apps));
        textView1.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView1.setGravity(Gravity.CENTER);
        textView1.setTypeface(Constants.getTypeface(context));
        textView1.setTextColor(Color.WHITE);
        linearLayout.addView(textView1);

        TextView textView2 = new TextView(context);
        textView2.setText(getString(R.string.customise_home));
        textView2.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTypeface(Constants.getTypeface(context));
        textView2.setTextColor(Color.WHITE);
        linearLayout.addView(textView2);

        TextView textView3 = new TextView(context);
        textView3.setText(getString(R.string.home_page_widget));
        textView3.setLayoutParams(new LinearLayout.LayoutParams(w * 40 / 100, w * 10 / 100));
        textView3.setGravity(Gravity.CENTER);
        textView3.setTypeface(Constants.getTypeface(context));
        textView3.setTextColor(Color.WHITE);
        linearLayout.addView(textView3);

        PopupWindow popupWindow = new PopupWindow(linearLayout, w * 40 / 100, w * 30 / 100, true);
        if (popupWindow.isShowing()) popupWindow.dismiss();

        // Only the widgets row has a click action.
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomePageWidgets();
            }
        });

    }

    public static void startChargingAnimation() {
    }

    public static void stopCharging() {
    }

    private void showSettingsShowcaseAndOpen() {
        // The Handler binds to the calling thread's looper, so this must be called from the main
        // thread. The 2000 ms delay lets the layout settle before the target is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment can detach during the delay. Without these checks, getString and
                // getActivity would fail on a detached fragment.
                boolean isDetached = !isAdded() || context == null || settings_2 == null;
                if (isDetached) return;
                SharedPreferences preferences = MyApplication.getPrefs(context);
                boolean first_launch = preferences.getBoolean("first_launch", true);
                // The flag defaults to true, and only a tap on the target clears it. Until then
                // the showcase appears again on every call.
                if (!first_launch) return;
                if (getActivity() == null) return;
                TapTargetView.showFor(getActivity(), TapTarget.forView(settings_2, getString(R.string.settings_str), getString(R.string.customize_your_launcher_here)).outerCircleColor(R.color.settings_back_light).targetCircleColor(android.R.color.white).textColor(android.R.color.white).titleTextSize(20).descriptionTextSize(16).cancelable(false).tintTarget(true), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        Intent intent = new Intent(context, SettingsPage.class);
                        startActivity(intent);
                        // Written after starting the settings page. Because the target is not
                        // cancelable, a tap on it is the only way this is reached.
                        preferences.edit().putBoolean("first_launch", false).apply();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Recreates the pulse from current settings, or stops it. Does nothing until pulse_lay exists.
     */
    public static void startEndPulseEffect(Context context) {
        if (pulse_lay == null) return;
        if (Constants.getPulseOnOff(context)) {
            pulse_lay.removeAllViews();
            // The old animation is stopped before being replaced, so two pulses never run in the
            // same layout.
            if (pulseEffect != null) {
                pulseEffect.stop();
                pulseEffect = null;
            }

            pulseEffect = new PulsatorLayout(context);
            int pulseSize = Constants.getPulseSize(context);
            // Square side is a percentage of w. For example, w = 1080 with pulse size 50 gives 540
            // px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * pulseSize / 100, w * pulseSize / 100);
            pulseEffect.setLayoutParams(layoutParams);
            pulseEffect.setColor(Constants.getPulseColor(context));
            pulseEffect.setDuration(Constants.getPulseDuration(context));
            pulseEffect.setCount(Constants.getPulseCount(context));
            pulseEffect.start();
            pulse_lay.addView(pulseEffect);
        } else {
            // pulseEffect is kept, not nulled, so a later call with the pulse on stops it again
            // before replacing it.
            if (pulseEffect != null) pulseEffect.stop();
            pulse_lay.removeAllViews();

        }
    }

    /**
     * Rebuilds all 15 icon slots from scratch. The static fields are replaced, so any reference to
     * the old containers points at views no longer on screen.
     */
    void appIconsLayReload() {
        app_icons_lay.removeAllViews();
        app_container_1 = new RelativeLayout(context);
        app_container_2 = new RelativeLayout(context);
        app_container_3 = new RelativeLayout(context);
        app_container_4 = new RelativeLayout(context);
        app_container_5 = new RelativeLayout(context);
        app_container_6 = new RelativeLayout(context);
        app_container_7 = new RelativeLayout(context);
        app_container_8 = new RelativeLayout(context);
        app_container_9 = new RelativeLayout(context);
        app_container_10 = new RelativeLayout(context);
        app_container_11 = new RelativeLayout(context);
        app_container_12 = new RelativeLayout(context);
        // Slot 13 is named app_container_no_more. It is placed and styled like the others but kept
        // invisible.
        app_container_no_more = new RelativeLayout(context);
        app_container_14 = new RelativeLayout(context);
        app_container_15 = new RelativeLayout(context);

        // The addView order sets the child index, and so the ids assigned below: container 1 is 0
        // and container 15 is 14.
        app_icons_lay.addView(app_container_1);
        app_icons_lay.addView(app_container_2);
        app_icons_lay.addView(app_container_3);
        app_icons_lay.addView(app_container_4);
        app_icons_lay.addView(app_container_5);
        app_icons_lay.addView(app_container_6);
        app_icons_lay.addView(app_container_7);
        app_icons_lay.addView(app_container_8);
        app_icons_lay.addView(app_container_9);
        app_icons_lay.addView(app_container_10);
        app_icons_lay.addView(app_container_11);
        app_icons_lay.addView(app_container_12);
        app_icons_lay.addView(app_container_no_more);
        app_icons_lay.addView(app_container_14);
        app_icons_lay.addView(app_container_15);


        // INVISIBLE rather than GONE, so the slot keeps its space and bounds.
        app_container_no_more.setVisibility(View.INVISIBLE);

        // Each slot needs its own drawable instance, so each call builds a new one.
        app_container_1.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_2.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_3.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_4.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_5.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_6.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_7.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_8.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_9.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_10.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_no_more.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_12.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_14.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_11.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));
        app_container_15.setBackground(Constants.getShape1Drawable(context, Constants.getShape1String(context)));

        // Child index becomes the view id, used by the relative layout rules below
        for (int i = 0; i < app_icons_lay.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) app_icons_lay.getChildAt(i);
            relativeLayout.setId(i);
        }

        // Every slot is a square of appIconSize percent of w. For example, w = 1080 at 15 gives
        // 162 px. Slots 1 to 5 form the left arc and 6 to 10 the right arc, mirrored with start
        // and end margins swapped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Slots 1 and 2 chain upward through ABOVE from slot 3, which is centred vertically. Slots
        // 4 and 5 chain downward through BELOW.
        layoutParams.addRule(RelativeLayout.ABOVE, app_container_2.getId());

        // Horizontal insets of 25, 12, 5, 12 and 25 percent curve each column toward the centre.
        // For example, w = 1080 gives 270, 129, 54, 129 and 270 px.
        layoutParams.setMargins(w * 25 / 100, 0, 0, w / 100);
        app_container_1.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams2.addRule(RelativeLayout.ABOVE, app_container_7.getId());
        layoutParams2.setMargins(0, 0, w * 25 / 100, w / 100);
        app_container_6.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams3.addRule(RelativeLayout.ABOVE, app_container_3.getId());
        layoutParams3.setMargins(w * 12 / 100, 0, 0, w * 3 / 100);
        app_container_2.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams4.addRule(RelativeLayout.ABOVE, app_container_8.getId());
        layoutParams4.setMargins(0, 0, w * 12 / 100, w * 3 / 100);
        app_container_7.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams5.setMargins(w * 5 / 100, 0, 0, 0);
        app_container_3.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams6.setMargins(0, 0, w * 5 / 100, 0);
        app_container_8.setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams7.addRule(RelativeLayout.BELOW, app_container_3.getId());
        layoutParams7.setMargins(w * 12 / 100, w * 3 / 100, 0, 0);
        app_container_4.setLayoutParams(layoutParams7);

        RelativeLayout.LayoutParams layoutParams71 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams71.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams71.addRule(RelativeLayout.BELOW, app_container_8.getId());
        layoutParams71.setMargins(0, w * 3 / 100, w * 12 / 100, 0);
        app_container_9.setLayoutParams(layoutParams71);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams8.addRule(RelativeLayout.BELOW, app_container_4.getId());
        layoutParams8.setMargins(w * 25 / 100, w / 100, 0, 0);
        app_container_5.setLayoutParams(layoutParams8);

        RelativeLayout.LayoutParams layoutParams81 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams81.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams81.addRule(RelativeLayout.BELOW, app_container_9.getId());
        layoutParams81.setMargins(0, w / 100, w * 25 / 100, 0);
        app_container_10.setLayoutParams(layoutParams81);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams9.setMargins(0, 0, 0, h / 200);
        // Bottom-centre slot, h / 200 above the bottom edge. For example, h = 2000 gives 10 px.
        app_container_no_more.setLayoutParams(layoutParams9);

        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The outer bottom slots sit 2% of w in from the sides and 8% of h up. The inner pair
        // below sit 12% in and 1% of h up, forming a lower arc.
        layoutParams10.setMargins(w * 2 / 100, 0, 0, h * 8 / 100);
        app_container_11.setLayoutParams(layoutParams10);

        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams11.setMargins(w / 100, 0, w * 2 / 100, h * 8 / 100);
        app_container_15.setLayoutParams(layoutParams11);

        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams12.setMargins(w * 12 / 100, 0, 0, h / 100);
        app_container_12.setLayoutParams(layoutParams12);

        RelativeLayout.LayoutParams layoutParams19 = new RelativeLayout.LayoutParams(w * Constants.appIconSize(context) / 100, w * Constants.appIconSize(context) / 100);
        layoutParams19.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams19.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams19.setMargins(0, 0, w * 12 / 100, h / 100);
        app_container_14.setLayoutParams(layoutParams19);
    }


}
