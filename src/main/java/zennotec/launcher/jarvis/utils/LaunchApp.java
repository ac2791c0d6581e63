/*
 * Opens an app from the launcher. launcheActivity first checks whether the package is in the
 * locked list and whether the device has a secure lock. If both hold, it shows a system biometric
 * prompt that also accepts the device credential, and only the prompt's success callback calls
 * start. start opens another user's apps through LauncherApps and the own profile's apps through
 * an explicit launcher intent.
 */
package zennotec.launcher.jarvis.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;

import java.util.List;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

public class LaunchApp {

    /**
     * Starts the activity pkg/activity, for another user through LauncherApps. A locked app opens
     * only after the device's own credential check, where the device has a credential. The
     * tapped view is not used.
     */
    public static void launcheActivity(Context context, String pkg, String activity, UserHandle user, View source) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With no screen lock set, a locked app opens without a prompt, since there is no
        // credential to check.
        if (Constants.getLockedList(context).contains(pkg) && keyguardManager.isDeviceSecure()) {
            new BiometricPrompt.Builder(context)
                    .setTitle(context.getString(R.string.unlock_app))
                    .setDeviceCredentialAllowed(true)
                    .build()
                    .authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            start(context, pkg, activity, user);
                        }
                    });
            // Only a successful check starts the app; the callback does nothing on failure or
            // cancellation.
            return;
        }
        start(context, pkg, activity, user);
    }

    // When the stored activity does not resolve (a folder made from an app stores the package in
    // its place), the package's own launch activity opens.
    private static void start(Context context, String pkg, String activity, UserHandle user) {
        ComponentName component = new ComponentName(pkg, activity);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null user is treated as the current user.
        if (user != null && !user.equals(Process.myUserHandle())) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<LauncherActivityInfo> activities = launcherApps.getActivityList(pkg, user);
            // For another profile, if the stored component does not resolve, the first launcher
            // activity that LauncherApps lists for the package is used instead; an empty list
            // keeps the stored component.
            if (launcherApps.resolveActivity(intent, user) == null && !activities.isEmpty()) {
                component = activities.get(0).getComponentName();
            }
            launcherApps.startMainActivity(component, user, null, null);
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // This call only checks that the activity exists. A NameNotFoundException swaps in the
            // package's default launch intent, or keeps the original intent when the package has
            // none.
            pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
            if (launchIntent != null) intent = launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
