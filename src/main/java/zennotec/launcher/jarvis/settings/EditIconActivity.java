/*
 * Lets the user replace or reset one app's icon. onCreate reads the package and launch names from
 * the extras and finds that app's icon file. Picking starts a system content chooser, and
 * onActivityResult decodes the chosen image, writes a 192 by 192 PNG to the file and calls
 * iconChanged. Reset deletes the file. Either way, iconChanged refreshes the preview and asks home
 * and the drawer to reload.
 */
package zennotec.launcher.jarvis.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

/**
 * Changes one app's icon. Extras: appname, launchname, packagename, compareString. A picked image
 * is kept in Constants.customIconFile, which Constants.getAppIcon reads first; reset deletes it.
 */
public class EditIconActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so results from other requests are ignored.
     */
    private static final int PICK_IMAGE = 1;

    String packageName;
    String launchName;
    File iconFile;
    ImageView iconPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_icon_activity);
        packageName = getIntent().getStringExtra("packagename");
        launchName = getIntent().getStringExtra("launchname");
        iconFile = Constants.customIconFile(this, packageName);
        iconPreview = findViewById(R.id.edit_icon_preview);
        ((TextView) findViewById(R.id.edit_icon_name)).setText(getIntent().getStringExtra("appname"));
        findViewById(R.id.edit_icon_pick).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        findViewById(R.id.edit_icon_reset).setOnClickListener(v -> {
            // When no custom icon exists, delete() just returns false, and the reload still runs.
            iconFile.delete();
            iconChanged();
        });
        showIcon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI leaves the current icon as it is.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // An undecodable stream becomes an IOException, so it reaches the same toast as a read
            // failure.
            if (bitmap == null) throw new IOException("Not an image");
            // The icon folder may not exist before the first custom icon is saved.
            iconFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(iconFile)) {
                // Cropped to the centre square, the shape of an icon.
                ThumbnailUtils.extractThumbnail(bitmap, 192, 192).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            iconChanged();
        } catch (IOException e) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    // Home and the drawer read their icons again.
    private void iconChanged() {
        showIcon();
        MyBroadcast.loadHomeIcon(this);
        MyBroadcast.reloadAllApps(this);
    }

    private void showIcon() {
        // The preview uses the same icon lookup as the app lists, so it shows the stored file when
        // one exists.
        iconPreview.setImageDrawable(Constants.getAppIcon(this, packageName, launchName, Constants.getIconPackStr(this), null));
    }
}
