/*
 * Shows a grid of wallpapers fetched from a server and applies the chosen one as the system
 * wallpaper. onCreateView posts a JSON request. The response fills the shared wallListSingles
 * list, the WallpaperAdapter grid and a row of category chips that filter that same list. Tapping
 * a thumbnail starts DownloadBitmap, which writes the full image to one cache file and then passes
 * the decoded bitmap to ColorAndSetWallpaper; that task crops it to the screen, sets it, and can
 * copy the wallpaper's primary color into the app's theme settings. The singleTap flag keeps one
 * download running at a time, and checkWallpaper carries a pending check from the system wallpaper
 * chooser to onResume.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.HomeFragment;
import zennotec.launcher.jarvis.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperSmallFragment extends Fragment {

    RecyclerView recyler_view;
    WallpaperAdapter wallpaperAdapter;
    Context context;
    /**
     * Holds the download task started by the latest accepted thumbnail tap; each accepted tap
     * replaces it with a new task.
     */
    DownloadBitmap downloadBitmap;
    /**
     * Display size in raw pixels, read in onCreateView. The category chip margins, padding, corner
     * radius and stroke are all integer percentages of screenWidth.
     */
    int screenWidth, screenHeight;
    TextView titleText,unableToGetWallpaper;
    Switch sync_wallpaper_color;
    ConstraintLayout main_lay;
    Typeface typeface;
    ImageView phone_icon;
    ProgressBar circleProgressBar;
    /**
     * Shows the download percent published by DownloadBitmap. It is made visible in that task's
     * onPreExecute and hidden again in its onPostExecute.
     */
    SeekBar downloadProgressBar;
    LinearLayout cat_lin;
    /**
     * Null until a load succeeds. It is set back to null after the ad is dismissed or fails to
     * show, so showAdAfterWallpaperApplied only ever shows an ad that has loaded and not yet been
     * used.
     */
    private InterstitialAd mInterstitialAd;

    // ─── J WALLPAPER INTERSTITIAL ─────────────────────────────────────────
    private String J_WALLPAPER_INTER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Fragments need a public no-argument constructor, because the framework recreates them
     * through it after a configuration change or process restore.
     */
    public WallpaperSmallFragment(){

    }

    // ─── LOAD INTERSTITIAD AD ─────────────────────────────────────────
    private void loadInterstitialAd() {
        // The purchase check comes first, so a buyer never sends an ad request at all.
        if (Constants.isItemPurchased(context)){
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous. The callbacks below run later, and only then set or clear
            // mInterstitialAd.
            InterstitialAd.load(context, J_WALLPAPER_INTER, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.e("AdMob", "Failed to load interstitial: " + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.d("AdMob", "Interstitial ad loaded");
                            // The full-screen callbacks belong to this ad instance, so they are
                            // attached as soon as it arrives.
                            setAdCallbacks();
                        }
                    });
        } catch (Exception e) {
            Log.e("AdMob", "Error loading interstitial", e);
        }
    }

    private void setAdCallbacks() {
        if (Constants.isItemPurchased(context)){
            return;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial closed");
                    // Clearing the reference after dismissal means the same ad object is never
                    // shown a second time.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e("AdMob", "Failed to show interstitial: " + adError.getMessage());
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Interstitial shown");
                }
            });
        }
    }

    // ─── SHOW INTERSTITIAL AFTER WALLPAPER APPLY ─────────────────────────────────────────
    public void showAdAfterWallpaperApplied() {
        // Called from ColorAndSetWallpaper.onPostExecute. The purchase check and the activity
        // check both come before show, because show needs a host activity.
        if (Constants.isItemPurchased(context)){
            return;
        }
        if (getActivity() == null) return;
        // When no ad has loaded yet, or the last one was already used, this only logs.
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show(getActivity());
            } catch (Exception e) {
                Log.e("AdMob", "Error showing interstitial", e);
            }
        } else {
            Log.d("AdMob", "Interstitial ad not ready");
        }
    }

    /**
     * True while no download is running. An accepted thumbnail tap sets it false and
     * DownloadBitmap.onPostExecute sets it back, so any tap in between only gets a please-wait
     * toast.
     */
    boolean singleTap = true;

    /**
     * Six lowercase characters, made anew on each accepted thumbnail tap.
     */
    String RANDOM_NAME;

    /**
     * Name of the chip tapped last. It is compared case-insensitively against each wallpaper's
     * category and against the two fixed names #all and #shuffle all.
     */
    String CURRENT_CAT = "";

    /**
     * The full list from the server, shared by the grid and by every chip listener.
     * volleyGetWallpapers clears it and refills it.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();

    private String WALL_URL = Constants.BASE_URL+"api/get";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored once here; the request, the adapter, both tasks and the ad code all read context
        // from this field.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_small_fragment, container, false);

        typeface = Constants.getTypeface(context);
        typeface = Constants.getTypeface(context);

        main_lay = view.findViewById(R.id.main_lay);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        sync_wallpaper_color = view.findViewById(R.id.sync_wallpaper_color);

        recyler_view = view.findViewById(R.id.recyler_view);
        titleText = view.findViewById(R.id.textView12);
        titleText.setTypeface(typeface);
        sync_wallpaper_color.setTypeface(typeface);

        // Color states
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // off
                new int[]{android.R.attr.state_checked}   // on
        };

        // ColorStateList uses the first state set that matches. The negated checked state
        // therefore matches the off case, and these colors must line up index for index with
        // states.
        int[] thumbColors = new int[]{
                Color.parseColor("#50fbfbfb"), // off thumb
                Constants.getColor2(context)  // on thumb
        };

        int[] trackColors = new int[]{
                Color.parseColor("#fbfbfb"), // off track
                Color.WHITE       // on track
        };

        // Apply tints
        sync_wallpaper_color.setThumbTintList(new ColorStateList(states, thumbColors));
        sync_wallpaper_color.setTrackTintList(new ColorStateList(states, trackColors));

        unableToGetWallpaper = view.findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);

        phone_icon = view.findViewById(R.id.phone_icon);
        circleProgressBar = view.findViewById(R.id.progressBar2);
        downloadProgressBar = view.findViewById(R.id.progressBar);

        cat_lin = view.findViewById(R.id.cat_lin);

        // Without a connection no request is sent. Instead the spinner is hidden and the error
        // text is shown, the same as the Volley error path does.
        if (Constants.haveNetworkConnection(context)){
            volleyGetWallpapers();
        }else {
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }

        // The switch is set before its listener is attached. Restoring the saved value therefore
        // does not write it back through setWallpaperColorSynch.
        if (Constants.isWallpaperColorSync(context)){
            sync_wallpaper_color.setChecked(true);
        }else {
            sync_wallpaper_color.setChecked(false);
        }

        sync_wallpaper_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Persists each toggle. ColorAndSetWallpaper reads this setting after a wallpaper
                // has been set.
                Constants.setWallpaperColorSynch(context,isChecked);
            }
        });

        // Draws a dark oval behind the phone icon.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#222222"));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        phone_icon.setElevation(1f);
        phone_icon.setBackground(gradientDrawable);

        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_icon.animate().scaleX(0.96f);
                phone_icon.animate().scaleY(0.96f);
                // The 300 ms delay lets the press-down scale show before the chooser covers the
                // screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phone_icon.animate().scaleX(1f);
                        phone_icon.animate().scaleY(1f);
                        // Set before leaving, so that onResume knows the next return comes from
                        // the chooser.
                        checkWallpaper = true;
                        Intent chooser  = Intent.createChooser(
                                new Intent(Intent.ACTION_SET_WALLPAPER),
                                "Set Wallpaper");
                        startActivity(chooser);
                    }
                },300);
            }
        });

        // ─── LOAD AD ─────────────────────────────────────────
        loadInterstitialAd();

        return view;
    }

    boolean checkWallpaper = false;

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the fragment. Only the first return after the chooser
        // goes on, and the flag is cleared at once so later resumes stop here.
        if (!checkWallpaper) return;

        checkWallpaper = false;

        // The prompt appears only while Constants.isWallpaperShowing is false.
        // ColorAndSetWallpaper sets it to true after a successful set in this fragment.
        if (Constants.isWallpaperShowing(context)) return;


        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.check_wallpaper);

        RelativeLayout mainlay = dialog.findViewById(R.id.mainlay);
        mainlay.setBackgroundColor(Color.parseColor("#111111"));
        dialog.show();

        TextView okay_btn = dialog.findViewById(R.id.okay_btn);
        TextView cancel_btn = dialog.findViewById(R.id.cancel_btn);

        okay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Okay sends the mainActivityChanges broadcast before closing the dialog; cancel
                // only closes it.
                MyBroadcast.mainActivityChanges(context);
                dialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    void volleyGetWallpapers(){

        // Cleared first, so a repeated call rebuilds the list instead of appending to it.
        wallListSingles.clear();

        final Map<String, String> postParam = new HashMap<>();
        // The request body is a JSON object built from this single entry, sent under the key
        // myval.
        postParam.put("myval", "YOUR_API_KEY");

        JSONObject jsonRequest = new JSONObject(postParam);

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, WALL_URL, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {

                            // getBoolean throws JSONException when success is missing, and the
                            // catch below logs it. A false value changes nothing here, so the
                            // spinner and the grid stay as they were.
                            boolean success = response.getBoolean("success");
                            if (success) {

                                Log.e("server_res", response.toString());

                                // Each element needs all five string fields. A missing field
                                // throws, ends the loop and skips building the chips, while the
                                // items already added stay in the grid.
                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                    String wall_path = jsonObject.getString("wall_path");
                                    String wall_category = jsonObject.getString("wall_category");
                                    String wall_thum = jsonObject.getString("wall_thum");
                                    String wall_size = jsonObject.getString("wall_size");
                                    String wall_price = jsonObject.getString("wall_price");

                                    // After a purchase every price is rewritten to free. No lock
                                    // then shows, and the paid check on tap never matches.
                                    if (Constants.isItemPurchased(context)){
                                        wall_price="free";
                                    }

                                    WallListSingle wallListSingle = new WallListSingle(wall_path,wall_category,
                                            wall_thum,wall_price,wall_size);
                                    wallListSingles.add(wallListSingle);

                                    // The adapter and the layout manager are rebuilt for each
                                    // item, so the grid shows the list as it grows. The last pass
                                    // leaves a 4-column grid over the full list.
                                    wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                    recyler_view.setAdapter(wallpaperAdapter);
                                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4);
                                    recyler_view.setLayoutManager(layoutManager);

                                    circleProgressBar.setVisibility(View.GONE);
                                }
                                // Reversed once, when the list is whole; the adapter holds this list.
                                Collections.reverse(wallListSingles);

                                // collect categories from wallListSingles
                                List<String> catergories = new ArrayList<>();
                                for (int k = 0; k < wallListSingles.size(); k++){
                                    String wall_category = wallListSingles.get(k).getWall_category();
                                    catergories.add(wall_category);
                                }
                                // LinkedHashSet removes duplicate category names and keeps them in
                                // first-seen order; the sort below then replaces that order.
                                Collection<String> uniqueCategories = new LinkedHashSet<String>(catergories);
                                catergories.clear();
                                catergories.add("#all");
                                catergories.add("#shuffle all");
                                catergories.addAll(uniqueCategories);
                                // Sorts in natural String order. '#' sorts before letters and
                                // digits, so #all and #shuffle all come ahead of such categories,
                                // with #all first because 'a' precedes 's'.
                                Collections.sort(catergories);

                                // Set categories

                                for (int i = 0; i < catergories.size(); i++){

                                    // Captured for each chip; the click listener uses this final
                                    // local, not the loop index.
                                    String wall_category = catergories.get(i);

                                    TextView cat_txt = new TextView(context);

                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Sizes scale with screen width through integer math. At 1080
                                    // px, 1080*2/100 = 21 and 1080*3/100 = 32, so the margins are
                                    // 21 px and 32 px.
                                    layoutParams.setMargins(screenWidth*2/100,screenWidth*3/100,
                                            screenWidth*2/100,screenWidth*3/100);
                                    cat_txt.setLayoutParams(layoutParams);
                                    cat_txt.setText(wall_category);
                                    cat_txt.setPadding(screenWidth*3/100,screenWidth*2/100,
                                            screenWidth*3/100,screenWidth*2/100);
                                    cat_txt.setTextColor(Color.WHITE);
                                    cat_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    gradientDrawable.setColor(Color.parseColor("#000000"));
                                    // At 1080 px the corner radius is 32 px, and the stroke is
                                    // 1080/200 = 5 px wide in the accent color from getColor2.
                                    gradientDrawable.setCornerRadius(screenWidth*3/100);
                                    gradientDrawable.setStroke(screenWidth/200,Constants.getColor2(context));
                                    cat_txt.setBackground(gradientDrawable);

                                    // Set on every pass of the loop, so #all is the current
                                    // category once the chips are built.
                                    CURRENT_CAT = "#all";
                                    cat_lin.addView(cat_txt);
                                    cat_txt.setTypeface(typeface);
                                    cat_txt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Shrinks the chip to 90% over 200 ms and then
                                            // restores it. The filtering below runs at once, not
                                            // after the animation ends.
                                            view.animate().scaleX(0.9f).setDuration(200);
                                            view.animate().scaleY(0.9f).setDuration(200).withEndAction(new Runnable() {
                                                public void run() {
                                                    view.animate().scaleX(1.0f).setDuration(200);
                                                    view.animate().scaleY(1f).setDuration(200);
                                                }
                                            }).setDuration(200);

                                            CURRENT_CAT = wall_category;

                                            // Detaches the old adapter before a new one is set.
                                            recyler_view.setAdapter(null);

                                            ArrayList<WallListSingle> categoryWalls = new ArrayList<>();
                                            categoryWalls.clear();

                                            // Builds the list for a named category. Case is
                                            // ignored, so Nature and nature match.
                                            for (int i = 0; i < wallListSingles.size(); i++){


                                                WallListSingle wall = wallListSingles.get(i);
                                                String itemCategory = wall.getWall_category();

                                                if (CURRENT_CAT.equalsIgnoreCase(itemCategory)){
                                                    categoryWalls.add(wall);
                                                }

                                            }

                                            // The two fixed names bypass the filtered list. #all
                                            // reuses the shared list, and #shuffle all shuffles a
                                            // copy, so the shared order stays intact for later
                                            // chips.
                                            if (CURRENT_CAT.equalsIgnoreCase("#all")){
                                                wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                                recyler_view.setAdapter(wallpaperAdapter);

                                            }else if (CURRENT_CAT.equalsIgnoreCase("#shuffle all")){
                                                ArrayList<WallListSingle> shuffledWalls = new ArrayList<>();
                                                shuffledWalls.addAll(wallListSingles);
                                                Collections.shuffle(shuffledWalls);
                                                wallpaperAdapter = new WallpaperAdapter(shuffledWalls);
                                                recyler_view.setAdapter(wallpaperAdapter);
                                            }else {
                                                wallpaperAdapter = new WallpaperAdapter(categoryWalls);
                                                recyler_view.setAdapter(wallpaperAdapter);
                                            }

                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Every failure, with or without a response (a timeout, no route), ends the
                // spinner and shows the message.
                circleProgressBar.setVisibility(View.GONE);
                unableToGetWallpaper.setVisibility(View.VISIBLE);

                // Only failures that carry an HTTP response are logged. For a ServerError the body
                // is decoded with the charset from its headers, with utf-8 as the fallback.
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;

                    if (networkResponse != null) {

                        Log.e("server_res", networkResponse.toString());

                        if (error instanceof ServerError && networkResponse != null) {

                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                Log.e("server_error", res);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the request body as JSON.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };



        // Each attempt times out after 3000 ms; the retry count and the backoff use Volley's
        // defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new queue is made on each call and kept in requestQueue, so onDestroyView can stop it.
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(jsonObjReq);
    }

    // The queue of the latest list request; its threads stop with the view.
    RequestQueue requestQueue;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before any request was sent, as happens when
        // there was no connection.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Grid adapter over whichever list it is given: the shared list, a shuffled copy or a category
     * subset.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

        private List<WallListSingle> wallpaperList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RoundedImageView wallImg;
            public ImageView wallLock;

            public MyViewHolder(View view) {
                super(view);

                wallImg = view.findViewById(R.id.imageView13);
                wallLock = view.findViewById(R.id.lock_icon);

            }
        }

        public WallpaperAdapter(List<WallListSingle> wallpaperList) {
            this.wallpaperList = wallpaperList;
        }

        @Override
        public WallpaperAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wallpaper_single, parent, false);
            return new WallpaperAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final WallpaperAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // position is used only inside this call. The click listener captures the item itself,
            // not the index.
            final WallListSingle wallListSingle = wallpaperList.get(position);

            Log.e("wall_pap",Constants.BASE_URL+wallListSingle.getWall_thum());

            // The thumbnail URL is BASE_URL plus wall_thum. The listener returns false in both
            // cases, so Glide still handles the failure or the image itself.
            Glide.with(context).load(Constants.BASE_URL+wallListSingle.getWall_thum())
                    .placeholder(R.drawable.loading_icon)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.wallImg);

            // Lock visibility is set on every bind, because holders are reused. Any price other
            // than free shows the lock.
            holder.wallLock.setVisibility(View.GONE);
            if (wallListSingle.getWall_price().equalsIgnoreCase("free")){
                holder.wallLock.setVisibility(View.GONE);
            }else {
                holder.wallLock.setVisibility(View.VISIBLE);
            }

            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // For a non-buyer, only a price equal to paid, in any case, stops the tap and
                    // opens the prime dialog.
                    if (!Constants.isItemPurchased(context)) {
                        if (wallListSingle.getWall_price().equalsIgnoreCase("paid")){
                            Constants.showPrimeDialog(getActivity());
                            return;
                        }
                    }

                    // The flag is cleared at once, before the 300 ms delay, so a second tap within
                    // that window already gets the please-wait toast.
                    if (singleTap) {
                        singleTap = false;
                        char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
                        StringBuilder sb = new StringBuilder();
                        Random random = new Random();
                        // Six picks from the array, drawn with replacement.
                        for (int i = 0; i < 6; i++) {
                            sb.append(chars[random.nextInt(chars.length)]);
                        }
                        RANDOM_NAME = sb.toString().toLowerCase();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The chips and the grid are hidden while the download runs.
                                cat_lin.setVisibility(View.GONE);
                                recyler_view.setVisibility(View.GONE);
                                // The full image URL is BASE_URL plus wall_path.
                                downloadBitmap = new DownloadBitmap(Constants.BASE_URL+wallListSingle.getWall_path());
                                downloadBitmap.execute();
                            }
                        },300);

                    } else {
                        if (context != null)
                            Toast.makeText(context, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return wallpaperList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView reuses a holder only for the
            // same position.
            return position;
        }
    }

    /**
     * Downloads the full image into the cache directory and reports progress on downloadProgressBar.
     * It then decodes the file and hands the bitmap to ColorAndSetWallpaper.
     */
    private class DownloadBitmap extends AsyncTask<String, Integer, Bitmap> {

        String main_url;

        public DownloadBitmap(String main_url) {

            this.main_url = main_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The grid has already been hidden by the tap handler; its alpha is reset for when it
            // returns.
            recyler_view.setAlpha(1.0f);
            downloadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Progress can arrive after the fragment has been detached. getString needs an
            // attached fragment, so the update stops here.
            if (context == null || !isAdded()) return;
            String txt = getString(R.string.loading_text) + " " + values[0] + "%";
            downloadProgressBar.setProgress(values[0]);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The cache directory is the app's own internal storage, so no storage permission is
            // needed to write there.
            String fileName = context.getCacheDir() + "/jarvis_wallpaper.jpeg";
            try {

                int count;
                URL url = new URL(main_url );
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                // Every download writes to the same cache file name and overwrites the previous
                // one. onPostExecute decodes from this exact path, so both places must keep the
                // same name. Both streams, and with the input the connection, close on any end.
                try (InputStream inputStream = new BufferedInputStream(conection.getInputStream(), 8192);
                     OutputStream outputStream = new FileOutputStream(fileName)) {

                    // Reads in 1024-byte chunks from a stream with an 8192-byte buffer.
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // total is a long, so total*100 does not overflow. For example, 512000 of
                        // 2048000 bytes gives 25.
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                }

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A failed download leaves no file, neither a partial one nor an earlier
                // wallpaper, so onPostExecute reports it instead of applying that file.
                new File(fileName).delete();
            }
            // onPostExecute receives null here and reads the image from the cache file instead.
            return null;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Stops once the fragment has left its activity, since getString and the view updates
            // below need it attached.
            if (!isAdded()) return;
            if (context == null || !isAdded()) return;
            {
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.GONE);
                recyler_view.setAlpha(1.0f);
                recyler_view.setVisibility(View.VISIBLE);
                // Re-enables taps before the file checks, so every outcome below leaves taps
                // enabled.
                singleTap = true;

                String fileName = context.getCacheDir() + "/jarvis_wallpaper.jpeg";

                File wallpaperFile = new File(fileName);

                // A missing or empty file means the download failed, because the catch in
                // doInBackground deletes it.
                if (wallpaperFile.exists() && wallpaperFile.canRead() && wallpaperFile.length() > 0) {

                    // decodeFile returns null for data that is not a decodable image.
                    Bitmap myBitmap = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
                    if (myBitmap != null) {
                        // Cropping and setting the wallpaper run in a second task, off the main
                        // thread.
                        new ColorAndSetWallpaper(myBitmap).execute();
                    } else {
                        Log.e("Wallpaper", "Bitmap decode failed: " + fileName);
                        if (context != null)
                            Toast.makeText(context, R.string.wallpaper_decode_failed, Toast.LENGTH_SHORT).show();
                        singleTap = true;
                    }

                } else {
                    Log.e("Wallpaper", "Wallpaper file missing or unreadable: " + fileName);
                    if (context != null)
                        Toast.makeText(context, R.string.wallpaper_file_missing, Toast.LENGTH_SHORT).show();
                    singleTap = true;
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Crops the decoded bitmap to the screen and sets it as the wallpaper in the background. Then,
     * on the main thread, it updates theme colors and notifies the rest of the app.
     */
    private class ColorAndSetWallpaper extends AsyncTask<String, Integer, Bitmap> {

        Bitmap myBitmap;

        public ColorAndSetWallpaper(Bitmap myBitmap) {
            this.myBitmap = myBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("NewApi")
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Works on the bitmap passed to the constructor.
            if (myBitmap != null) {

                // The result is exactly screen-sized and cut from the center.
                Bitmap scal_bitmap = cropBitmapFromCenterAndScreenSize(myBitmap);

                if (scal_bitmap!=null){

                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    try {
                        // Sets the system wallpaper; an IOException falls through to the null
                        // return.
                        wallpaperManager.setBitmap(scal_bitmap);
                        // A bitmap handed on means the wallpaper was set.
                        return scal_bitmap;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (!isAdded()) return;
            // A null result means the set failed, and the success handling below is skipped.
            if (bitmap == null) {
                Toast.makeText(context, R.string.wallpaper_set_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Constants.setWallpaperShowing(context,true);
            if (context != null) {
                if (isAdded()){
                    Toast.makeText(context, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                    // Static flag in Constants, set here so that code elsewhere can read it.
                    Constants.showWallpaperDullnessDialog = true;
                    showAdAfterWallpaperApplied();
                }

                if (Constants.isWallpaperColorSync(context)){
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

                    // WallpaperColors needs API 27 (O_MR1). Older devices skip the color sync but
                    // still get the broadcast below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        // The colors are read back from the system wallpaper just set, not from
                        // the bitmap.
                        WallpaperColors wallpaperColors = wallpaperManager
                                .getWallpaperColors(WallpaperManager.FLAG_SYSTEM
                                );
                        if (wallpaperColors != null) {
                            Color primary = wallpaperColors.getPrimaryColor();

                            if (primary != null) {
                                // One ARGB value becomes color1, the Jarvis color, the pulse color
                                // and the back color, while color2 is set to a fixed light gray.
                                int primaryColor = primary.toArgb();
                                Constants.setColor1(context, primaryColor);
                                Constants.setColorJarvis(context, primaryColor);
                                Constants.setPulseColor(context, primaryColor);
                                // backcolor
                                Constants.setBackColor(context,primaryColor,true);
                                Constants.setColor2(context, Color.parseColor("#efefef"));
                            }

                            // Runs after 500 ms whenever wallpaper colors were returned, even if
                            // there was no primary color.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyChangesAll();
                                }
                            }, 500);

                        }

                    }




                }
                // Sent after every successful set, with or without color sync.
                MyBroadcast.mainActivityChanges(context);
            }
            // Refreshes the preview through WallBackDIYActivity's static method after every
            // successful set.
            WallBackDIYActivity.setUpPreview(context);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }

    // set apps on all for update colour
    void applyChangesAll() {
        // Sends the theme-refresh signals together, so each screen picks up the new colors.
        HomeFragment.startEndPulseEffect(context);
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.globalSearchApplyTheme(context);
        MyBroadcast.apply_theme_widget_page(context);
        MyBroadcast.apply_changes_all_apps(context);
        MyBroadcast.mainActivityChanges(context);
    }


    /**
     * Crops the bitmap to the screen, blurs it with radius 20 and sets the result. A null bitmap
     * returns early, and any exception is only logged.
     */
    public void blurAndSetWallpaper(Context context, Bitmap bitmap) {

        if (bitmap == null) {
            Log.e("Wallpaper", "Bitmap is null");
            return;
        }

        try {

            Bitmap croppedBitmap = cropBitmapFromCenterAndScreenSize(bitmap);

            Bitmap blurredBitmap = blurBitmap(context, croppedBitmap, 20f);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.setBitmap(blurredBitmap);

            Log.d("Wallpaper", "Wallpaper set successfully");

        } catch (Exception e) {

            Log.e("Wallpaper", "Error setting blurred wallpaper", e);
        }
    }

    private Bitmap blurBitmap(Context context, Bitmap bitmapOriginal, float blurAmount) {

        try {

            // Output bitmap the size of the input; the blur result is copied into it.
            Bitmap bitmapBlur = Bitmap.createBitmap(bitmapOriginal);

            RenderScript renderScript = RenderScript.create(context);

            Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmapOriginal);
            Allocation allocationOut = Allocation.createFromBitmap(renderScript, bitmapBlur);

            // U8_4 is the four-byte-per-pixel element this intrinsic blurs.
            ScriptIntrinsicBlur scriptIntrinsicBlur =
                    ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            // keep radius safe (android max is 25)
            scriptIntrinsicBlur.setRadius(Math.min(25f, blurAmount));

            scriptIntrinsicBlur.setInput(allocationIn);
            scriptIntrinsicBlur.forEach(allocationOut);

            // Copies the blurred pixels back into bitmapBlur.
            allocationOut.copyTo(bitmapBlur);

            // Releases the RenderScript context once the result has been copied out.
            renderScript.destroy();

            return bitmapBlur;

        } catch (Exception e) {

            Log.e("Blur", "Error blurring bitmap", e);
            // On any failure the unblurred input is returned, so callers still get a bitmap.
            return bitmapOriginal;
        }
    }

    /**
     * Draws with a LightingColorFilter: each RGB channel is multiplied by the matching channel of
     * color, then 1 is added to the blue channel.
     */
    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {

        Bitmap resultBitmap =
                Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth() - 1,
                        sourceBitmap.getHeight() - 1);

        Paint paint = new Paint();

        ColorFilter filter =
                new LightingColorFilter(color, 1);

        paint.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Scales the bitmap until it covers the screen, keeping its aspect ratio, then cuts out the
     * centered area of screen size.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap oldBitmap) {

        // Old height and width
        float bitmap_width = oldBitmap.getWidth();
        float bitmap_height = oldBitmap.getHeight();

        // Screen height and width
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;

        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        // A ratio is width over height; a larger value means a relatively wider shape.
        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);

        int bitmapNewWidth;
        int bitmapNewHeight;

        // When the screen is relatively wider than the image, width is matched and height
        // overflows; otherwise height is matched. For a 1920x1080 image on a 1080x2340 screen,
        // 0.46 is not above 1.78, so height becomes 2340 and width about 4160.
        if (screen_ratio > bitmap_ratio) {

            // Image is taller than the screen
            bitmapNewWidth = (int) screenWidth;

            // A 1000x3000 image has ratio 0.33, below the screen's 0.46, so width becomes 1080 and
            // height about 3240.
            bitmapNewHeight = (int) (bitmapNewWidth / bitmap_ratio);

        } else {

            // Image is wider than the screen
            bitmapNewHeight = (int) screenHeight;

            bitmapNewWidth = (int) (bitmapNewHeight * bitmap_ratio);
        }

        // Create scaled bitmap

        Bitmap scalBitmap = Bitmap.createScaledBitmap(oldBitmap,
                bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);

        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        // Half of the overflow on each axis. A width of 4160 gives (4160-1080)/2 = 1540, a height
        // of 3240 gives (3240-2340)/2 = 450, and the matched axis gives 0.
        int bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2f);
        int bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2f);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        // Crop

        Bitmap croppedBitmap =
                Bitmap.createBitmap(scalBitmap,
                        bitmapGapX,
                        bitmapGapY,
                        (int) screenWidth,
                        (int) screenHeight);

        // The cut is exactly screenWidth by screenHeight, starting at the gaps, so the image
        // center lands on the screen center.
        return croppedBitmap;
    }

}
