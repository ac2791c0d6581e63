package zennotec.launcher.jarvis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The host that the tests run the launcher in: a phone with apps, and the stand-in server. */
public final class TestHost {

    private TestHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host reports no memory; a phone has some. */
    public static void phone() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Starts the stand-in server on a free port and points the app's server setting at it. */
    public static String server() {
        String url = StubServer.start(0);
        Constants.BASE_URL = url;
        System.setProperty("stubs.server.url", url);
        return url;
    }

    /** Installs a launchable app with one activity, pkg + ".Main". */
    public static void installApp(String pkg, String label) {
        installApp(pkg, label, android.content.pm.ApplicationInfo.CATEGORY_UNDEFINED);
    }

    public static void installApp(String pkg, String label, int category) {
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.category = category;
        info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_INSTALLED;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Homes of earlier tests stay alive in the sandbox; a fresh LocalBroadcastManager drops their receivers. */
    public static void freshBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    public static MainActivity startHome() {
        phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        return activity;
    }

    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Worker threads and the stand-in server run in real time; their results come on the main looper. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger down and up at the view's centre. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
