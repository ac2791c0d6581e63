package zennotec.launcher.jarvis;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyApplication extends Application {

    private static final String PREFS_NAME = "jarvis_prefs";

    @Override
    public void onCreate() {
        super.onCreate();
        // Every server URL of the app starts from this one setting; the stand-ins in stubs/ read
        // the same value from the system property.
        Constants.BASE_URL = getString(R.string.server_url);
        System.setProperty("stubs.server.url", Constants.BASE_URL);
    }

    /**
     * The app's one settings file. Goes through the application context, so an Activity, a
     * Fragment context and the application all get the same file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
