/*
 * Hosts the home screen and keeps the window background in step with the DIY settings. onCreate
 * sets the layout, applies the background, adds HomeFragment once, and registers two local
 * broadcasts. One broadcast re-runs applyBackground, the other opens WallBackDIYActivity. Both
 * receivers are unregistered in onDestroy, matching their registration in onCreate.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.MyBroadcast;
import zennotec.launcher.jarvis.diyfragments.WallBackDIYActivity;

/**
 * The launcher's HOME activity. It shows HomeFragment, keeps folder_container above it for
 * FolderFragment, and re-applies the background when the DIY screen changes it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the first applyBackground call, which dereferences it.
     */
    View mainRoot;

    private final BroadcastReceiver mainActivityChanges = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyBackground();
        }
    };

    private final BroadcastReceiver startDiyMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, WallBackDIYActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainRoot = findViewById(R.id.main_root);
        applyBackground();
        // On recreation the fragment manager restores HomeFragment by itself; adding it again
        // would put a second home in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, new HomeFragment(), "home_fragment").commit();
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mainActivityChanges, new IntentFilter(MyBroadcast.MAIN_ACTIVITY_CHANGES));
        manager.registerReceiver(startDiyMode, new IntentFilter(MyBroadcast.START_DIY_MODE));
    }

    // A wallpaper set through WallpaperManager shows through the window; otherwise the colour or
    // gradient background of the DIY screen is drawn.
    void applyBackground() {
        if (Constants.isWallpaperShowing(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            // The window background is made transparent and the root's cleared; otherwise they
            // would cover the system wallpaper that the flag lets through.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mainRoot.setBackground(null);
        } else {
            // Clearing matters when leaving wallpaper mode, since the flag stays on the window
            // until removed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            mainRoot.setBackground(Constants.getWallpaper(this));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mainActivityChanges);
        manager.unregisterReceiver(startDiyMode);
        super.onDestroy();
    }
}
