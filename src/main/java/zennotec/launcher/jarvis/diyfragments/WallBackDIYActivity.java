/*
 * Builds the launcher's background settings screen. It has a preview card, a box showing the
 * stored background color, a spinner for the gradient direction, and a container that hosts
 * WallpaperSmallFragment. onCreate sizes every view as a percentage of the screen width, setUpFrag
 * styles and wires the controls, and setUpPreview fills the preview. Each choice is saved through
 * Constants, after which the preview is redrawn and MyBroadcast.mainActivityChanges is sent.
 * setUpPreview is public static and reaches the views through static fields, which onDestroy sets
 * back to null.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class WallBackDIYActivity extends AppCompatActivity {
    Context context;
    ImageView back_arrow;
    /**
     * Static so static code can reach it. onCreate styles it and hides it with GONE.
     */
    public static TextView permission_text;
    TextView header_text;
    Typeface typeface;

    LinearLayout main_container, backgroundContainer , wallpaperContainer;
    TextView background_text;
    ImageView backgroundColorBox;
    /**
     * Static target of setUpPreview. While it is null, setUpPreview does nothing.
     */
    public static ImageView preview_Image;
    CardView preview_card;
    FragmentTransaction fragmentTransaction;
    Spinner backgroundSpinner;
    /**
     * Screen size in pixels, read in onCreate. Every size, margin, padding, corner radius and
     * stroke on this screen is a percentage of width.
     */
    int width, height;

    // Largest power of two that keeps the decoded image at least as big as the requested size
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than requested in either dimension keeps a sample size of 1, so
        // decoding never scales up.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while both halved sides still reach the request. For a 3240x5120 image and a
            // 1080x1920 request, the halves are 1620x2560. Step 1 passes, so the size becomes 2.
            // Then 2560/2 = 1280 is below 1920, so it stops at 2 and the image decodes to
            // 1620x2560.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first pass only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // PreCheck to avoid extremely large decode pass
            if (options.outWidth * options.outHeight > 16_777_216) { // 16MP
                Log.e("BitmapDecode", "Image too large to decode safely.");
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // The flag must be reset, or the second decodeFile would again return only bounds.
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel with no alpha, against 4 for ARGB_8888. A 1620x2560
            // decode takes about 8.3 MB instead of 16.6 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * When Constants.isWallpaperShowing is false, the preview shows the drawable from
     * Constants.getWallpaper. Otherwise it decodes jarvis_wallpaper.jpeg from the cache directory,
     * sampled against 1080x1920. If that decode fails, the previous image stays and a toast is
     * shown.
     */
    public static void setUpPreview(Context context){
        if(preview_Image != null){
            if(!Constants.isWallpaperShowing(context)){
                preview_Image.setImageDrawable(Constants.getWallpaper(context));
            }else{
                Bitmap wallpaper = decodeSampledBitmapFromFile(context.getCacheDir()+"/jarvis_wallpaper.jpeg", 1080, 1920);
                if(wallpaper != null){
                    preview_Image.setImageBitmap(wallpaper);
                }else{
                    Toast.makeText(context, "Unable to load preview image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for listeners and later calls. redoWallpaper checks that it is not null.
        context = this;
        // For example, with a width of 1080, a corner radius of width*3/100 is 32 (integer
        // division), a stroke of width/200 is 5, and padding of 2*width/100 is 21.
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        getWindow().setNavigationBarColor(Color.parseColor("#111111"));
        getWindow().setStatusBarColor(Color.parseColor("#111111"));
        setContentView(R.layout.wall_back_activity);


        // From API 30 the window draws under the system bars. The listener pads mainlay by the bar
        // insets so content stays clear. It returns the insets unconsumed so children still
        // receive them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            findViewById(R.id.mainlay).setOnApplyWindowInsetsListener((view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            });
        }

        typeface = Constants.getTypeface(context);
        back_arrow = findViewById(R.id.back_arrow);
        header_text = findViewById(R.id.header_text);
        permission_text = findViewById(R.id.permission_text);

        // A black rounded box with a border in Constants.getColor2.
        GradientDrawable permissionBackground = new GradientDrawable();
        permissionBackground.setColor(Color.parseColor("#000000"));
        permissionBackground.setCornerRadius(width * 3 / 100);
        permissionBackground.setStroke(width / 200, Constants.getColor2(context));
        permission_text.setBackground(permissionBackground);
        permission_text.setPadding(2 * width/100, 2 * width/100, 2 * width/100, 2 * width/100);
        permission_text.setVisibility(View.GONE);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        header_text.setTypeface(typeface);
        main_container = findViewById(R.id.main_container);
        backgroundContainer = findViewById(R.id.background_container);
        background_text = findViewById(R.id.background_text);
        backgroundColorBox = findViewById(R.id.background_color_box);
        preview_Image = findViewById(R.id.preview_Image);
        preview_card = findViewById(R.id.preview_card);
        backgroundSpinner = findViewById(R.id.background_spinner);
        wallpaperContainer = findViewById(R.id.wallpaper_container);

        // This order matters. setUpFrag and setUpPreview use the view fields assigned just above
        // and would throw NullPointerException if called earlier.
        setUpFrag();
        setUpPreview(context);
        redoWallpaper(new WallpaperSmallFragment(), "wallpaper_frag");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views go with this screen; setUpPreview does nothing until the next onCreate.
        permission_text = null;
        preview_Image = null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the first display decodes the preview twice. Later returns
        // pick up values changed while paused.
        setUpPreview(context);
    }

    /**
     * Clears the container's views, then replaces its fragment with the given one under the given
     * tag. commitAllowingStateLoss lets the commit go through even after state is saved, but the
     * change may then be missing on restore.
     */
    void redoWallpaper(Fragment fragment, String tag) {
        if(context != null){
            wallpaperContainer.removeAllViews();
            wallpaperContainer.setVisibility(View.VISIBLE);

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.wallpaper_container, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Called from onCreate and again from applyChangesAll. Each run rebuilds the drawables, layout
     * params, spinner adapter and listeners, and rereads Constants.getBackColor, so the color box
     * shows a newly saved color.
     */
    void setUpFrag(){
        GradientDrawable previewCardBackground = new GradientDrawable();
        previewCardBackground.setColor(Color.parseColor("#00000000"));
        previewCardBackground.setCornerRadius(width * 3 / 100);
        previewCardBackground.setStroke(width / 200, Color.parseColor("#90efefef"));
        // The preview card is 35% by 60% of the screen width, so 378x648 at a width of 1080. Its
        // margins are 3% of the width.
        preview_card.setLayoutParams(new LinearLayout.LayoutParams(width * 35 / 100, width * 60 / 100));
        ((LinearLayout.LayoutParams) preview_card.getLayoutParams()).setMargins(width * 3 / 100,
                width * 3 / 100,width * 3 / 100,width * 3 / 100);
        preview_card.setBackground(previewCardBackground);
        preview_card.setRadius(width * 3 / 100);
        backgroundContainer.setPadding(2 * width / 100, 2 * width / 100, 2 * width / 100, 2 * width / 100);
        background_text.setTypeface(typeface);
        background_text.setPadding(3 * width / 100, 3 * width / 100, 3 * width / 100, 3 * width / 100);

        wallpaperContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The color box is 40% by 25% of the width, so 432x270 at a width of 1080.
        backgroundColorBox.setLayoutParams(new LinearLayout.LayoutParams(width * 40 / 100, width * 25 / 100));
        ((LinearLayout.LayoutParams) backgroundColorBox.getLayoutParams())
                .setMargins(width * 3 / 100, width * 3 / 100, width * 3 / 100, width * 3 / 100);
        GradientDrawable backColorDrawable = new GradientDrawable();
        backColorDrawable.setColor(Constants.getBackColor(context));
        backColorDrawable.setStroke(width / 200, Color.parseColor("#efefef"));
        backgroundColorBox.setBackground(backColorDrawable);


        // Item order must match the indexes used in the selection block below and in the listener:
        // 0 bottom-to-top, 1 top-to-bottom, 2 left-to-right, 3 right-to-left.
        String[] items_array = {
                context.getString(R.string.bottom_to_top),
                context.getString(R.string.top_to_bottom),
                context.getString(R.string.left_to_right),
                context.getString(R.string.right_to_left),
        };
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(adapter);
        backgroundSpinner.setPadding(3 * width / 100, 3 * width / 100, 3 * width / 100, 3 * width / 100);
        // Matched case-insensitively. Any other stored value selects index 0 but is not rewritten
        // here.
        String currentGradient = Constants.getGradient(context);
        if(currentGradient.equalsIgnoreCase("BOTTOM_TOP")){
            backgroundSpinner.setSelection(0);
        }else if(currentGradient.equalsIgnoreCase("TOP_BOTTOM")){
            backgroundSpinner.setSelection(1);
        }else if(currentGradient.equalsIgnoreCase("LEFT_RIGHT")){
            backgroundSpinner.setSelection(2);
        }else if(currentGradient.equalsIgnoreCase("RIGHT_LEFT")){
            backgroundSpinner.setSelection(3);
        }else {
            backgroundSpinner.setSelection(0);
        }
        // The listener is attached after setSelection, but the spinner can still report the
        // initial selection once. This writes back the value just read and redraws the same
        // background, so it has no visible effect.
        backgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each position writes its key. Any other position writes nothing, but the refresh
                // below still runs.
                if(position == 0){
                    Constants.setGradient(context, "BOTTOM_TOP");
                }else if(position == 1){
                    Constants.setGradient(context, "TOP_BOTTOM");
                }else if(position == 2){
                    Constants.setGradient(context, "LEFT_RIGHT");
                }else if(position == 3){
                    Constants.setGradient(context, "RIGHT_LEFT");
                }
                // The preview and home show the new direction at once.
                setUpPreview(context);
                MyBroadcast.mainActivityChanges(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A tap anywhere in the container opens the picker, starting from the stored color.
        backgroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker(Constants.getBackColor(context));
            }
        });

    }




    /**
     * Builds a flower-wheel color dialog. The live selection listener is empty, so only the
     * positive button saves anything and the negative button just closes the dialog.
     */
    void showColorPicker(int curColor){
        ColorPickerDialogBuilder
                .with(context, com.google.android.material.R.style.Theme_Material3_Dark_Dialog)
                .setTitle(getString(R.string.choose_color))
                .initialColor(curColor)
                .showColorPreview(true)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getString(R.string.applying_changes), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Marking the wallpaper as not showing sends setUpPreview down the
                        // getWallpaper branch instead of decoding the cached jpeg.
                        Constants.setBackColor(context, selectedColor, false);
                        Constants.setWallpaperShowing(context, false);
                        applyChangesAll();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }





    /**
     * setUpFrag first, so the color box shows the new color. Then the broadcast updates the home
     * screen, and then the preview is redrawn.
     */
    void applyChangesAll(){
        setUpFrag();
        MyBroadcast.mainActivityChanges(context);
        setUpPreview(context);
    }
}
