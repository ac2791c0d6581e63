package zennotec.launcher.jarvis;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import zennotec.launcher.jarvis.recievers.MyNotificationService;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;
import java.util.ArrayList;
import java.util.ListIterator;

public class HomeFragment extends Fragment implements View.OnDragListener {
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        /**
         * Relies on onProvideShadowMetrics having run first, because mScaleFactor is only set
         * there. The canvas is stretched so the view's own size fills the enlarged shadow. For a
         * 100x80 view the shadow is 150x130, so x scales by 1.5 and y by 1.625.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scale the shadow dynamically based on the mScaleFactor
            canvas.scale((float) mScaleFactor.x / getView().getWidth(), (float) mScaleFactor.y / getView().getHeight());
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
            // Enlarge the shadow by half the view's width in each direction
            int width = getView().getWidth() + getView().getWidth() / 2; // 1.5 times the original width
            // For a 100x80 view this gives 80 + 50 = 130.
            int height = getView().getHeight() + getView().getWidth() / 2; // original height plus half the width

            // Touch point at the center of the shadow
            int touchX = width / 2;
            touchPoint.set(touchX, height/2);
            shadowSize.set(width, height);

            // Store the scale factor for later use
            mScaleFactor = shadowSize;

        }
    }


    ArrayList<String> homeAppsList;
    ArrayHelper arrayHelper;
    public static boolean drag_started = false;
    long startTime;
    long endtime;

    ArrayList<RelativeLayout> homeIconsLays;

    public static int w, h;
    String globalLName = "";
    String globalPName = "";
    int location = 0;
    public static ViewGroup globalFLowLay;
    public static View globalV;
    boolean touchedNow = false;
    public static boolean onResumeAnimationAfterClick = false;
    boolean cancelLaunch = false;
    AudioManager audio_mngr;
    Context context;
    public static RelativeLayout app_container_1, app_container_2, app_container_3, app_container_4, app_container_5, app_container_6, app_container_7, app_container_8, app_container_9, app_container_10, app_container_11, app_container_12, app_container_14, app_container_15;
    public static SwipeCatcher swipeCatcher;
    float initialX;
    float initialY;
    String iconPackStr = "";
    Handler oneSecondHandler;

    /**
     * Rebuilds every home slot from the stored "home_array_new" list. Entry i is drawn into
     * homeIconsLays.get(i), so the list must never hold more entries than the 14 containers, or
     * get(i) throws. Entries are "type//package//activity" with an optional fourth user-handle
     * part.
     */
    void loadHome() {
        iconPackStr = Constants.getIconPackStr(context);
        homeAppsList.clear();
        ArrayHelper arrayHelper = new ArrayHelper(context);
        homeAppsList.addAll(arrayHelper.getArray("home_array_new"));
        appIconsLayReload();

        // Fourteen containers in slot order. The list has no app_container_13, so list index 12
        // maps to app_container_14.
        homeIconsLays = new ArrayList<>();
        homeIconsLays.clear();
        homeIconsLays.add(app_container_1);
        homeIconsLays.add(app_container_2);
        homeIconsLays.add(app_container_3);
        homeIconsLays.add(app_container_4);
        homeIconsLays.add(app_container_5);
        homeIconsLays.add(app_container_6);
        homeIconsLays.add(app_container_7);
        homeIconsLays.add(app_container_8);
        homeIconsLays.add(app_container_9);
        homeIconsLays.add(app_container_10);
        homeIconsLays.add(app_container_11);
        homeIconsLays.add(app_container_12);
        homeIconsLays.add(app_container_14);
        homeIconsLays.add(app_container_15);

        if (Constants.isTab(context)) {
            // Padding scales with screen width, e.g. w = 1600 gives 8 px on every side.
            int padding = (w / 200);

            app_container_1.setScaleX(0.85f);
            app_container_1.setScaleY(0.85f);
            app_container_2.setScaleX(0.85f);
            app_container_2.setScaleY(0.85f);
            app_container_3.setScaleX(0.85f);
            app_container_3.setScaleY(0.85f);
            app_container_4.setScaleX(0.85f);
            app_container_4.setScaleY(0.85f);
            app_container_5.setScaleX(0.85f);
            app_container_5.setScaleY(0.85f);
            app_container_6.setScaleX(0.85f);
            app_container_6.setScaleY(0.85f);
            app_container_7.setScaleX(0.85f);
            app_container_7.setScaleY(0.85f);
            app_container_8.setScaleX(0.85f);
            app_container_8.setScaleY(0.85f);
            app_container_9.setScaleX(0.85f);
            app_container_9.setScaleY(0.85f);
            app_container_10.setScaleX(0.85f);
            app_container_10.setScaleY(0.85f);
            app_container_11.setScaleX(0.85f);
            app_container_11.setScaleY(0.85f);
            app_container_12.setScaleX(0.85f);
            app_container_12.setScaleY(0.85f);
            app_container_14.setScaleX(0.85f);
            app_container_14.setScaleY(0.85f);
            app_container_15.setScaleX(0.85f);
            app_container_15.setScaleY(0.85f);

            app_container_1.setPadding(padding, padding, padding, padding);
            app_container_2.setPadding(padding, padding, padding, padding);
            app_container_3.setPadding(padding, padding, padding, padding);
            app_container_4.setPadding(padding, padding, padding, padding);
            app_container_5.setPadding(padding, padding, padding, padding);
            app_container_6.setPadding(padding, padding, padding, padding);
            app_container_7.setPadding(padding, padding, padding, padding);
            app_container_8.setPadding(padding, padding, padding, padding);
            app_container_9.setPadding(padding, padding, padding, padding);
            app_container_10.setPadding(padding, padding, padding, padding);
            app_container_11.setPadding(padding, padding, padding, padding);
            app_container_12.setPadding(padding, padding, padding, padding);
            app_container_14.setPadding(padding, padding, padding, padding);
            app_container_15.setPadding(padding, padding, padding, padding);
        }

        // Views are removed before the rebuild, so calling loadHome again never stacks icons on
        // top of old ones.
        for (int i = 0; i < homeIconsLays.size(); i++) {
            RelativeLayout app_icon_lay = homeIconsLays.get(i);
            app_icon_lay.clearAnimation();
            app_icon_lay.removeAllViews();
        }
        // Pruning pass, done before drawing. Folders drop apps that are uninstalled or hidden and
        // are saved back. A top-level app whose package is gone becomes an empty marker instead of
        // being removed, so the later entries keep their slot index.
        for (ListIterator<String> iter = homeAppsList.listIterator(); iter.hasNext(); ) {
            String s = iter.next();
            String tempArray[] = s.split("//");
            if (tempArray[0].equalsIgnoreCase(Constants.TAG_FOLDER)) {
                String folderName = tempArray[1];
                ArrayList<String> folderAppsList = new ArrayList<>(arrayHelper.getArray(folderName));
                for (ListIterator<String> iter2 = folderAppsList.listIterator(); iter2.hasNext(); ) {
                    String s2 = iter2.next();
                    String tempArray2[] = s2.split("//");
                    if (!Constants.isPackageExisted(context, tempArray2[1])
                            || Constants.getHiddenAppsList(context).contains(tempArray2[1])) {
                        iter2.remove();
                    }
                }
                arrayHelper.saveArray(folderName, folderAppsList);
            } else if (!Constants.isPackageExisted(context, tempArray[1])) {
                iter.set(Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);
            }
        }
        // Saves the pruned list so removed apps stay gone the next time it loads.
        arrayHelper.saveArray("home_array_new", homeAppsList);

        for (int i = 0; i < homeAppsList.size(); i++) {

            String s = homeAppsList.get(i);
            Log.e("home_app_item", s);
            int finalI = i;
            String tempArray[] = s.split("//");

            if (tempArray[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                final int finalI1 = i;
                RelativeLayout appContainer = homeIconsLays.get(i);
                ImageView iconImage = new ImageView(context);
                // Placeholder sized to 13% of width, e.g. 140 px when w = 1080.
                iconImage.setLayoutParams(new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100));
                appContainer.addView(iconImage);
                iconImage.setId(i);
                // The tag changes from the still tag to the drag tag when a drag starts from this
                // slot.
                appContainer.setTag("HOME_APPS_STILL_TAG");
                appContainer.setOnDragListener(this);

                appContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEmptyBoxPopup(appContainer, finalI1);
                    }
                });

                appContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                        // The container itself is the drag's local state, and it is hidden while
                        // its shadow is dragged.
                        appContainer.startDrag(null, myShadow,
                                appContainer, 0);
                        appContainer.setVisibility(View.INVISIBLE);
                        appContainer.setTag("HOME_APPS_DRAG_TAG");

                        globalPName = Constants.TAG_EMPTY;
                        globalLName = Constants.TAG_EMPTY;
                        location = finalI1;
                        appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        splitJarvisIcon(context, finalI1);
                        return true;
                    }
                });
            } else if (tempArray[0].equalsIgnoreCase(Constants.TAG_APP)) {
                String PNameGlobal = tempArray[1];
                String LNameGlobal = tempArray[2];

                UserHandle iconUserHandle = null;
                // The user handle is optional. Without a fourth part the handle stays null.
                if (tempArray.length > 3) {
                    String userHandleStr = tempArray[3];
                    iconUserHandle = Constants.parseUserHandle(context, userHandleStr);
                }
                final UserHandle finalUserHandle = iconUserHandle;

                RelativeLayout appContainer = homeIconsLays.get(finalI);

                RoundedImageView iconImage = new RoundedImageView(context);
                // appIconSize is a percentage of screen width. For example, 15 with w = 1080 gives
                // 162 px.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Constants.appIconSize(context) * w / 100, Constants.appIconSize(context) * w / 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconImage.setLayoutParams(layoutParams);
                iconImage.setOval(true);
                iconImage.setId(finalI);

                // Posting defers icon loading until after this loop has returned, so the layout is
                // built first.
                final Handler handler = new Handler();
                handler.post(() -> {
                    Constants.loadAppIconAsync(context, PNameGlobal, LNameGlobal, iconPackStr, iconImage, finalUserHandle);
                });

                appContainer.addView(iconImage);
                appContainer.setOnDragListener(this);
                appContainer.setTag("HOME_APPS_STILL_TAG");

                // A one-element array lets the listener create and replace the runnable while the
                // variable itself stays effectively final.
                final Runnable[] oneSecondRunnable = new Runnable[1];
                appContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Pressing starts a 500 ms timer. Releasing within 600 ms cancels it and
                        // launches the app. Holding past 500 ms starts a drag.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            cancelLaunch = false;
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            scaleAnimate(appContainer, 1f, 0.95f, 1f, 0.95f);

                            if(touchedNow) {
                                touchedNow = false;

                                // Long-press path: haptic feedback, remember which app and slot
                                // are being held, then start the drag. The popup appears 500 ms
                                // after that and is anchored at the raw screen point of the
                                // original press.
                                oneSecondRunnable[0] = new Runnable() {
                                    @Override
                                    public void run() {
                                        drag_started = false;

                                        // These steps only run while the fragment is attached to
                                        // an activity. The drag below runs either way.
                                        if (getActivity() != null) {
                                            appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                            globalPName = PNameGlobal;
                                            globalLName = LNameGlobal;
                                            location = finalI;

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyPopUpWindow.showPopApp(getActivity(), appContainer, finalI, initialX, initialY, PNameGlobal, LNameGlobal, "", true, false, false);

                                                }
                                            }, 500);
                                        }

                                        splitJarvisIcon(context, finalI);
                                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                                        appContainer.startDrag(null, myShadow,
                                                appContainer, 0);
                                        appContainer.setVisibility(View.INVISIBLE);
                                        appContainer.setTag("HOME_APPS_DRAG_TAG");
                                    }
                                };
                                // The delay is 500 ms even though the handler's name says one
                                // second.
                                oneSecondHandler.postDelayed(oneSecondRunnable[0], 500);
                            }
                            // The raw press position is recorded here. Both the move threshold and
                            // the popup anchor use it.
                            initialY = motionEvent.getRawY();
                            initialX = motionEvent.getRawX();
                        }

                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            touchedNow = false;
                            scaleAnimate(appContainer, 0.95f, 1f, 0.95f, 1f);
                            endtime = System.currentTimeMillis();

                            // Under 600 ms counts as a tap. cancelLaunch only controls whether the
                            // resume animation flag is set; the launch call does not check it.
                            if ((endtime - startTime) < 600) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                if(!cancelLaunch) {
                                    onResumeAnimationAfterClick = true;
                                }
                                LaunchApp.launcheActivity(context, PNameGlobal, LNameGlobal, finalUserHandle, view);
                            }
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                            float x = motionEvent.getRawX();
                            float y = motionEvent.getRawY();

                            // Moving more than 25 px along either axis cancels the long-press
                            // timer.
                            if (x > (initialX + 25) || x < (initialX - 25)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                cancelLaunch = true;
                            } else if (y > (initialY + 25) || y < (initialY - 25)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                cancelLaunch = true;
                            }

                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                        }
                        // Every touch is consumed, so this container never gets click or
                        // long-click callbacks. Tap and long press are both handled above.
                        return true;
                    }
                });

                // The badge is hidden by default. It is shown only when notifications are "on" and
                // this package appears in the service's count list.
                ImageView noti_icon = notiIcon();
                noti_icon.setVisibility(View.GONE);
                noti_icon.setTag("home_noti_icon");
                appContainer.addView(noti_icon);
                if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                    if (MyNotificationService.notiCountsList.contains(PNameGlobal)) {
                        noti_icon.setVisibility(View.VISIBLE);
                    } else {
                        noti_icon.setVisibility(View.GONE);
                    }
                }

            } else if (tempArray[0].equalsIgnoreCase(Constants.TAG_FOLDER) && tempArray.length > 1) {
                RelativeLayout appContainer = homeIconsLays.get(finalI);
                FlowLayout flowLayout = new FlowLayout(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 13 / 100, w * 13 / 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                flowLayout.setLayoutParams(layoutParams);
                appContainer.addView(flowLayout);
                // For example, w = 1080 gives a preview 140 px wide with 10 px inner padding.
                flowLayout.setPadding(w / 100, w / 100, w / 100, w / 100);

                appContainer.setTag(Constants.FOLDER_TAG_STILL);
                appContainer.setOnDragListener(this);

                appContainer.setId(finalI);
                String folderName = tempArray[1];
                appContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FolderFragment folderFragment = FolderFragment.newInstance(folderName);
                        // The transaction is committed only while the fragment is attached, so the
                        // fragment manager and context are available.
                        if (getActivity() != null && isAdded() && context != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.folder_container, folderFragment).addToBackStack(null).commit();
                            // The opened folder's container and preview are kept in static fields
                            // so they stay reachable after this click returns.
                            globalV = appContainer;
                            globalFLowLay = flowLayout;
                            folderZoomInEffect(swipeCatcher, appContainer, true, flowLayout, 30);
                        }

                    }
                });

                appContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final View.DragShadowBuilder myShadow = new HomeFragment.MyDragShadowBuilder(appContainer);

                        appContainer.startDrag(null, myShadow,
                                appContainer, 0);
                        appContainer.setVisibility(View.INVISIBLE);
                        appContainer.setTag(Constants.FOLDER_TAG_DRAG);

                        appContainer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        splitJarvisIcon(context, finalI);
                        globalPName = Constants.TAG_FOLDER;
                        location = finalI;
                        return true;
                    }
                });

                ArrayList<String> folderList = new ArrayList<>(arrayHelper.getArray(folderName));
                // An empty folder shows the folder drawable tinted with color1 instead of app
                // previews.
                if (folderList.isEmpty()) {
                    ImageView iconImage = new ImageView(context);
                    iconImage.setLayoutParams(new FrameLayout.LayoutParams(w * 11 / 100, w * 11 / 100));
                    iconImage.setImageResource(R.drawable.folder_gpt);
                    iconImage.getDrawable().setColorFilter(Constants.getColor1(context), PorterDuff.Mode.MULTIPLY);
                    iconImage.setAlpha(0.8f);
                    flowLayout.addView(iconImage);
                } else {
                    for (int j = 0; j < folderList.size(); j++) {

                        String s2 = folderList.get(j);

                        String tempArray2[] = s2.split("//");

                        // Only app entries with at least package and activity parts are drawn in
                        // the preview. Other entries are skipped without taking a place.
                        if (tempArray2.length > 1) {
                            if (tempArray2[0].equalsIgnoreCase(Constants.TAG_APP)) {
                                if (tempArray2.length > 2) {

                                    String PNameGlobal = tempArray2[1];
                                    String LNameGlobal = tempArray2[2];
                                    UserHandle iconUserHandle = null;

                                    if (tempArray2.length > 3) {
                                        Log.e("folder_item", s2);
                                        String userHandleStr = tempArray2[3];
                                        iconUserHandle = Constants.parseUserHandle(context, userHandleStr);
                                    }

                                    ShapeableImageView appIcon = new ShapeableImageView(context);
                                    // Mini icons are 5% of width, e.g. 54 px at w = 1080, with
                                    // corners of 2%, about 21 px.
                                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                                    layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    layoutParams2.setMargins(3, 3, 3, 3);
                                    appIcon.setLayoutParams(layoutParams2);

                                    final Handler handler = new Handler();
                                    final UserHandle finalUserHandle1 = iconUserHandle;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may have detached before this posted
                                            // runnable runs, so loading is skipped then.
                                            if(isAdded() && context != null) {
                                                Constants.loadAppIconAsync(context, PNameGlobal, LNameGlobal, HomeFragment.this.iconPackStr, appIcon, finalUserHandle1);
                                            }
                                        }
                                    });
                                    ShapeableImageView view = appIcon;
                                    flowLayout.addView(view);
                                    view.setShapeAppearanceModel(
                                            view.getShapeAppearanceModel()
                                                    .toBuilder()
                                                    .setAllCornerSizes(w * 2 / 100)
                                                    .build()
                                    );
                                }
                                // Checked after each add, so the preview never shows more than
                                // four icons.
                                if (flowLayout.getChildCount() == 4) {
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            RelativeLayout app_icon_lay = homeIconsLays.get(i);
            // This replaces the 0.85 tablet scale set above for every slot that has a list entry.
            app_icon_lay.setScaleX(Constants.homeIconsSize(context));
            app_icon_lay.setScaleY(Constants.homeIconsSize(context));
        }

    }

    void loadingFragments()
    {
        redoAllApps(new AllAppsFragment(), "all_apps_frag");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onCreate and loadHome use this field, and onAttach runs before onCreate, so it is set by
        // the time they run.
        this.context = context;
        // Configuration orientation 2 is landscape. There the two dimensions are swapped, so w and
        // h always hold portrait width and height. They are static and shared by all instances.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        if (getResources().getConfiguration().orientation == 2) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

    }
    private BroadcastReceiver reloadHomeTopContainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment has detached, so the rebuild only happens
            // while it is attached.
            if (context != null && isAdded()) {
                redoTopContainer(new HomeViewPagerFragment(), "home_top_container");
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context field is already set by onAttach here. These receivers are registered with
        // the local broadcast manager, so only broadcasts sent in-process through it reach them.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons,
                new IntentFilter("load_home_icons"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadHomeTopContainer,
                new IntentFilter("relog_home_top"));
        LocalBroadcastManager.getInstance(context).registerReceiver(load_zoom_in_calendar,
                new IntentFilter("load_zoom_in_calendar"));

        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The list and handler must exist before loadHome or any touch listener runs. Both depend
        // on this setup.
        homeAppsList = new ArrayList<>();
        oneSecondHandler = new Handler();
        arrayHelper = new ArrayHelper(context);
        fillWithEmpty();
    }

}
