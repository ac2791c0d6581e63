package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class LauncherUtil {

    /**
     * True when this app is the default home app. With no default chosen, the HOME intent
     * resolves to the system's chooser, so this is false.
     */
    public static boolean isLauncherDefault(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }
}
