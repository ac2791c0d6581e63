package zennotec.launcher.jarvis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.dialer.DialerActivity;
import zennotec.launcher.jarvis.media.MediaWidgetActivity;
import zennotec.launcher.jarvis.news.FeedWrapper;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.SwipeCatcher;
import zennotec.launcher.jarvis.voiceassist.JarvisVoiceAssist;
import com.google.android.material.imageview.ShapeableImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen. Many views live in static fields so they stay reachable without a reference to this
 * instance, and this fragment handles drags on the bottom container and the split settings icon.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {

    public static RelativeLayout maha_main_lay;
    public static RelativeLayout bottom_container;
    public static boolean onResumeAnimationAfterClick = false;
    public static boolean drag_started = false;
    /**
     * h and w are used for percentage sizes with integer division, e.g. (w * 3) / 100 is 32 px for
     * w = 1080.
     */
    public static int h = 0;
    public static int w = 0;
    public static SlidingUpPanelLayout sliding_layout;
    public static DragTopLayout dragTopLayout;
    public static ImageView bottom_arrow_1;
    public static ImageView bottom_arrow_2;
    public static ImageView bottom_arrow_3;
    public static ImageView musicIcon;
    public static ShapeableImageView jarvis_icon;
    public static TextView search_text;
    public static RelativeLayout jarvis_text_lay;
    public static RelativeLayout util_icon_1;
    public static RelativeLayout util_icon_2;
    public static RelativeLayout util_icon_3;
    public static RelativeLayout util_icon_4;
    public static SwipeCatcher swipeCatcher;
    RelativeLayout all_apps_fragment_container;
    Context context;
    FragmentTransaction fragmentTransaction2;
    ArrayHelper arrayHelper;
    ArrayList<String> homeAppsList;
    /**
     * Passed to the drag-drop dialog when something is dropped on the HOME_GLOW_DROP view.
     */
    String globalLName = "", globalPName = "";
    int location = 0;
    float orignalPointX = 0, orignalPointY = 0;

    ImageView split_settings_icon;
    private CameraManager cameraManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_frag, container, false);

        findViewByIds(view);

        appIconsLayReload();

        settingsLayoutParams();

        /* Theme related */
        applyTheme();


        loadingFragments();


        /* *************************** Listeners and other important stuffs ***************************** */


        jarvis_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // check if there is a popupwindow showing then close it, and return from this.
                if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                    MyPopUpWindow.popupWindowApp.dismiss();
                    return;
                }


                appIconGoAwayComeBack(false);


                // getActivity() is null while detached. The ad counter only advances for users
                // without the purchase.
                if (getActivity() != null) {
                    if (!Constants.isItemPurchased(context)) {
                        incrementAdCounter(getActivity());
                    }
                }


                startActivity(new Intent(context, JarvisVoiceAssist.class));

            }
        });


        jarvis_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 0;
                MyBroadcast.start_diy_mode(context);

                return true;
            }
        });

        // Consuming ACTION_DOWN is what makes the ACTION_UP of the same gesture arrive here. The
        // four utility icons all follow this pattern: press scales to 1.2, release or cancel
        // scales back.
        util_icon_3.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    // getX and getY are relative to the view. A release outside its bounds only
                    // restores the scale and performs no action.
                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    // While a popup is open, a tap only dismisses it. The same rule applies to the
                    // jarvis icon click.
                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    folderZoomInEffect(swipeCatcher, jarvis_icon, true, null, 2.8f);


                    // Hiding is delayed 600 ms so swipeCatcher stays visible while the zoom
                    // started above plays.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeCatcher.setVisibility(View.GONE);
                        }
                    }, 600);


                    redoFeedWrapper(new FeedWrapper(), "feed_wrapper");

                    Constants.utilSoundEffect(context);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });

        util_icon_4.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    Constants.clickSoundEffect(context);
                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }


                    startActivity(new Intent(context, MediaWidgetActivity.class));
                    enterExitMusicActivity(context, true);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;

                default:
                    return false;
            }

        });


        // FLASH TORCH LIGHT UTILS.
        util_icon_1.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }

                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }

                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }


                    flashLightOnOff();

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });


        util_icon_2.setOnTouchListener((view1, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).start();
                    return true;
                case MotionEvent.ACTION_UP:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();


                    float x = motionEvent.getX();
                    float y = motionEvent.getY();


                    if (x < 0 || x > view1.getWidth() || y < 0 || y > view1.getHeight()) {
                        return true;
                    }


                    if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
                        MyPopUpWindow.popupWindowApp.dismiss();
                        return true;
                    }


                    Constants.utilSoundEffect(context);

                    appIconGoAwayComeBack(false);

                    flipArcToCallBUtton(jarvis_icon);

                    if (getActivity() != null) {
                        if (!Constants.isItemPurchased(context)) {
                            incrementAdCounter(getActivity());
                        }
                    }
                    Intent dialerIntent = new Intent(context, DialerActivity.class);
                    context.startActivity(dialerIntent);


                    // overridePendingTransition applies to the transition of the activity started
                    // just before it, so it must stay directly after startActivity.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    view1.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    return true;
                default:
                    return false;
            }

        });


        /* Drag top layout behaviours. */

        dragTopLayout.closeTopView(true);
        dragTopLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onSliding(float ratio) {
                float offset = (1 - ratio) * 1.00f;
                // The (int) cast applies to offset before the multiply. For ratio 0.25, offset
                // 0.75 truncates to 0, and alpha is 1 only when ratio is 0.
                int alpha = (int) offset * 1;
                Log.d("sliding", alpha + "");
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {

                // On expand: focus the search field, reload recents, and fade recents in over 300
                // ms. After a 200 ms delay, a DOWN and UP at (0,0) in the field's own coordinates
                // are dispatched straight to it.
                if (panelState == DragTopLayout.PanelState.EXPANDED) {
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.requestFocus();
                        Constants.reloadRecentFrag(context);
                        Constants.sendMessageGlobalSearch(context);
                        if (RecentSearchFragment.mainlay != null) {
                            RecentSearchFragment.mainlay.animate().alpha(1f).setDuration(300);
                        }

                        // Simulate a tap on the search field after the panel has opened.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        long downTime = SystemClock.uptimeMillis();
                                        long eventTime = SystemClock.uptimeMillis();
                                        int metaState = 0;
                                        MotionEvent motionEvent = MotionEvent.obtain(
                                                downTime,
                                                eventTime,
                                                MotionEvent.ACTION_DOWN,
                                                0,
                                                0,
                                                metaState
                                        );
                                        GlobalSearchFrag.search_edit.dispatchTouchEvent(motionEvent);
                                        motionEvent = MotionEvent.obtain(
                                                downTime,
                                                eventTime,
                                                MotionEvent.ACTION_UP,
                                                0,
                                                0,
                                                metaState
                                        );
                                        GlobalSearchFrag.search_edit.dispatchTouchEvent(motionEvent);
                                    }
                                },
                                200);
                    }
                } else if (panelState == DragTopLayout.PanelState.COLLAPSED) {
                    // On collapse, the query is cleared and recents are hidden at once, so the
                    // next expand starts empty and fades them back in.
                    if (GlobalSearchFrag.search_edit != null) {
                        GlobalSearchFrag.search_edit.setText("");
                    }
                    if (RecentSearchFragment.mainlay != null) {
                        RecentSearchFragment.mainlay.setAlpha(0f);
                    }
                }

            }


        });


        bottom_container.setOnDragListener(this);

        split_settings_icon.setOnDragListener(this);
        // onDrag matches this exact tag to open the drag-drop dialog with location, globalPName
        // and globalLName.
        split_settings_icon.setTag("HOME_GLOW_DROP");


        musicIcon.setPadding((w * 3) / 100, (w * 3) / 100, (w * 3) / 100, (w * 3) / 100);
        musicIcon.setImageResource(R.drawable.util_music);
        musicIcon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);


        getRingerModeString();


        // This matches the slide listener at slideOffset 0. With h = 2000 the container starts 200
        // px down and reaches 0 when fully expanded.
        all_apps_fragment_container.setTranslationY((h * 10) / 100);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                float factor = 1.0f - slideOffset;
                // (h * 10) / 100 is integer division, done before the float multiply.
                float transY = ((h * 10) / 100) * factor;
                all_apps_fragment_container.setTranslationY(transY);

                float transX, transX1;
                // At full expansion, arrows 1 and 3 move w/2 apart (540 px each way for w = 1080)
                // and rotate 90° in opposite directions, while arrow 2 fades to 0.
                transX = ((w * 50) / 100) * slideOffset;
                transX1 = ((w * 50) / 100) * slideOffset;

                bottom_arrow_1.setTranslationX(-transX);
                bottom_arrow_3.setTranslationX(transX1);

                float rotation, rotation1;
                rotation = 90.00f * slideOffset;
                rotation1 = 90.00f * slideOffset;


                bottom_arrow_1.setRotation(rotation);
                bottom_arrow_3.setRotation(-rotation1);

                bottom_arrow_2.setAlpha(factor);

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });


        search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragTopLayout.openTopView(true);
                Constants.clickSoundEffect(context);
            }
        });


        jarvis_text_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResumeAnimationAfterClick = true;
                Constants.clickSoundEffect(context);
                startActivity(new Intent(context, SettingsPage.class));
            }
        });


        // One detector is shared by both touch listeners. They return true so it sees every event
        // of each gesture.
        GestureSwipeListenerApps gestureSwipeListenerApps = new GestureSwipeListenerApps(HomeFragment.this);
        final GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListenerApps);


        // Bottom layout will be used to detect swipe events.
        maha_main_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        loadHome();
        loadGlobalSearchFragment();


        redoTopContainer(new HomeViewPagerFragment(), "home_top_container");

        startEndPulseEffect(context);


        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                    }
                },
                2000);

        setJarvisTextString(context);

        // The showcase is only shown to users without the purchase.
        if (!Constants.isItemPurchased(context)) {
            showSettingsShowcaseAndOpen();
        }


        return view;
    }

    /**
     * Every drag that reaches this listener must carry a ViewGroup as its local state. The cast
     * below runs before any check, and most branches call getTag() on the dragged view.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {

        final View draggedView = (View) event.getLocalState();
        final ViewGroup owner = (ViewGroup) draggedView;
        switch (event.getAction()) {
            // Nothing in this method sets drag_started back to false.
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started", "------");
                break;

            case DragEvent.ACTION_DRAG_ENTERED:

                // Tags are compared with ==, which is an identity test. A tag only matches when it
                // was set from the same literal or constant object, so a string built at runtime
                // with equal text will not match.
                if (v.getTag() == "HOME_GLOW_DROP") {
                    draggedView.getTag();
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        gotoDraggedViewLocation(draggedView, draggedView, v);
                    }

                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleZoomAnimate(v, 1.3f, 1.3f);

                    }


                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(draggedView, draggedView, v);

                    }
                }


                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        gotoDraggedViewLocation(draggedView, draggedView, v);

                    }

                }

                break;

            case DragEvent.ACTION_DRAG_EXITED:

                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        comeBackToStillView(draggedView, draggedView, v);
                    }

                }
                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        scaleNormalAnimate(v, 1.3f, 1.3f);
                    }

                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(draggedView, draggedView, v);
                    }
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG") {
                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        comeBackToStillView(draggedView, draggedView, v);
                    }
                }

                break;

            case DragEvent.ACTION_DROP:

                // Resets the dead-zone origin for the next drag.
                orignalPointX = 0;
                orignalPointY = 0;

                if (v.getTag() == "HOME_APPS_STILL_TAG") {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {


                        // Cell ids hold positions in homeAppsList. An app cell keeps its index on
                        // its first child, and a folder view keeps it on itself (see the
                        // FOLDER_TAG_DRAG branch). The swap is saved under "home_array_new" and
                        // loadHome() then rebuilds the grid from that list.
                        int fromPosition = owner.getChildAt(0).getId();
                        int toPosition = ((ViewGroup) v).getChildAt(0).getId();
                        Collections.swap(homeAppsList, toPosition, fromPosition);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();

                    }

                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        int fromPosition = ((ViewGroup) v).getChildAt(0).getId();
                        int toPosition = draggedView.getId();
                        Collections.swap(homeAppsList, fromPosition, toPosition);
                        arrayHelper.saveArray("home_array_new", homeAppsList);
                        loadHome();

                    }

                }


                if (v.getTag() == "HOME_GLOW_DROP") {

                    MyPopUpWindow.showDragDropDialog(getActivity(), location, globalPName, globalLName);

                }


                if (v.getTag() == Constants.FOLDER_TAG_STILL) {

                    if (draggedView.getTag() == "HOME_APPS_DRAG_TAG") {
                        int fromPosition = owner.getChildAt(0).getId();


                        // This branch reads the list back from storage instead of using
                        // homeAppsList. Entries have the form "tag//name", and a folder entry's
                        // second part is the key of that folder's own stored list.
                        ArrayList<String> list = arrayHelper.getArray("home_array_new");


                        String initItemDrag = list.get(fromPosition);


                        int initPositionDrag = v.getId();


                        String initItemStill = list.get(initPositionDrag);

                        String[] stringStill = initItemStill.split("//");
                        String tag = stringStill[0];


                        // Dropping an app on a folder moves it into that folder's list.
                        if (tag.equalsIgnoreCase(Constants.TAG_FOLDER)) {

                            String name = stringStill[1];

                            ArrayList<String> inside = arrayHelper.getArray(name);


                            String[] checkingsplits = initItemDrag.split("//");

                            // An entry is added to the folder only when it has at least two parts
                            // and is not the empty placeholder. Dropping an empty slot on a folder
                            // adds nothing.
                            if (checkingsplits.length > 1 && !checkingsplits[0].equalsIgnoreCase(Constants.TAG_EMPTY)) {
                                inside.add(initItemDrag);
                                arrayHelper.saveArray(name, inside);
                            }

                        }

                        // The source slot becomes an empty placeholder in every case, even when
                        // the target is not a folder or nothing was added. The grid keeps its
                        // length, so every other position keeps its index.
                        list.set(fromPosition, Constants.TAG_EMPTY + "//" + Constants.TAG_EMPTY);

                        arrayHelper.saveArray("home_array_new", list);
                        loadHome();

                    }


                    if (draggedView.getTag() == Constants.FOLDER_TAG_DRAG) {
                        ArrayHelper arrayHelperLocal = new ArrayHelper(context);


                        ArrayList<String> list = arrayHelperLocal.getArray("home_array_new");


                        // After the swap, homeAppsList is refilled from the stored list so the
                        // in-memory copy matches what was saved.
                        Collections.swap(list, v.getId(), draggedView.getId());


                        homeAppsList.clear();
                        homeAppsList.addAll(list);

                        arrayHelperLocal.saveArray("home_array_new", list);
                        loadHome();

                    }

                }


                break;

            case DragEvent.ACTION_DRAG_LOCATION:


                // Zero means "not yet recorded", so the first location event sets the origin. DROP
                // and DRAG_ENDED reset the origin so the next drag records its own.
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }

                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                // The dead zone is 4% of w. With w = 1080 it is 43 px, so the popup hides once the
                // pointer moves more than 43 px from the origin on either axis.
                int deadZone = (w * 4) / 100;

                float effectiveOriginalX = (float) orignalPointX;
                float effectiveOriginalY = (float) orignalPointY;

                // Hide the popup once the drag has moved beyond a small dead zone.
                if (event.getX() > (effectiveOriginalX + deadZone) || event.getX() < (effectiveOriginalX - deadZone) || event.getY() > (effectiveOriginalY + deadZone) || event.getY() < (effectiveOriginalY - deadZone)) {

                    MyPopUpWindow.hidePopUpView();

                }


                break;
            // DRAG_ENDED is delivered to every view that accepted DRAG_STARTED, so this block can
            // run once per listener.
            case DragEvent.ACTION_DRAG_ENDED:

                orignalPointX = 0;
                orignalPointY = 0;

                jarvisIconBackNormal();


                View dropped = (View) event.getLocalState();
                if (dropped != null && owner != null && draggedView != null) {
                    // owner and draggedView are the same object, so this swaps the view's drag tag
                    // back to its still counterpart. Posting defers the swap until the current
                    // event dispatch has finished.
                    dropped.post(() -> {
                        draggedView.setVisibility(View.VISIBLE);

                        if (owner.getTag() == "HOME_APPS_DRAG_TAG") {
                            draggedView.setTag("HOME_APPS_STILL_TAG");
                        } else {
                            if (owner.getTag() == Constants.FOLDER_TAG_DRAG) {
                                draggedView.setTag(Constants.FOLDER_TAG_STILL);

                            }
                        }
                    });
                } else {
                    Log.w("onDrag", "Dropped view or draggedView was null at drag end.");
                }


                break;
            default:
                break;
        }


        // Returning true, including for DRAG_STARTED, keeps this listener receiving the later
        // events of the drag.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();


        // Clearing the flag first means the icons are restored once per return from the assistant.
        if (JarvisVoiceAssist.JARVIS_ASSIST_SHOWING) {
            JarvisVoiceAssist.JARVIS_ASSIST_SHOWING = false;
            appIconGoAwayComeBack(false);
        }


        // One-shot flag: it is cleared before use, so the return animation runs once per click.
        // Only values 1 to 5 play anything.
        if (onResumeAnimationAfterClick) {

            onResumeAnimationAfterClick = false;

            int animNumber = Constants.whichReturnAnimation(context);

            if (animNumber == 1) {
                homePageAnimation1(context);
            } else if (animNumber == 2) {
                homePageAnimation2();
            } else if (animNumber == 3) {
                homePageAnimation3(context);
            } else if (animNumber == 4) {
                homePageAnimation4(context);
            } else if (animNumber == 5) {
                homePageAnimation5(context);
            }
        }


        // Also one-shot, cleared before the dialog is shown.
        if (Constants.showClockBatteryAnimDialog) {
            Constants.showClockBatteryAnimDialog = false;
            showClockBatteryAnimDialog(context);
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Runs after onCreateView returns, so code run directly inside onCreateView cannot use
        // cameraManager.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }


    /**
     * The fragment must be added and have a context. commitAllowingStateLoss also commits after
     * the state is saved, in which case this replacement can be lost when state is restored.
     */
    void redoAllApps(Fragment frag, String tag) {
        if (isAdded() && context != null) {
            fragmentTransaction2 = getChildFragmentManager().beginTransaction();
            fragmentTransaction2.replace(R.id.all_apps_fragment_container, frag, tag);
            fragmentTransaction2.commitAllowingStateLoss();
        }
    }


}
