package zennotec.launcher.jarvis.recievers;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The accessibility service that home's double tap locks the screen through. HomeFragment sends
 * the local broadcast "do_stuff" with "lock" under extra "key"; the service runs in the app's own
 * process, so it hears it while it is enabled.
 */
public class MyAccService extends AccessibilityService {

    private final BroadcastReceiver doStuff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("lock".equals(intent.getStringExtra("key"))) {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(doStuff, new IntentFilter("do_stuff"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doStuff);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
