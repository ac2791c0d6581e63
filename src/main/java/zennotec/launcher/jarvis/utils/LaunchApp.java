package zennotec.launcher.jarvis.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.view.View;

public class LaunchApp {

    /**
     * Starts the activity pkg/activity. The user and the tapped view are not used yet.
     */
    public static void launcheActivity(Context context, String pkg, String activity, UserHandle user, View source) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkg, activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
