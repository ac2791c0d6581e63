/*
 * Builds a package: URI from the extra and hands it to the system's delete screen. A missing extra
 * gives the URI "package:null". The activity finishes within onCreate, so it never shows a screen
 * of its own.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts the system uninstall of the extra "package_name" and closes.
 */
public class UninstallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package_name");
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        finish();
    }
}
