/*
 * A record of one drawer entry. All fields are fixed at construction except userHandle.
 */
package zennotec.launcher.jarvis.utils;

import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * One launchable app of the drawer: label, package, launch activity, icon and user.
 */
public class PInfo {

    private final String appname;
    private final String pname;
    private final String launchName;
    private final Drawable icon;
    /**
     * Public and not final, unlike the other fields, so callers read and change it directly
     * without an accessor.
     */
    public UserHandle userHandle;

    public PInfo(String appname, String pname, String launchName, Drawable icon, UserHandle userHandle) {
        this.appname = appname;
        this.pname = pname;
        this.launchName = launchName;
        this.icon = icon;
        this.userHandle = userHandle;
    }

    public String getAppname() {
        return appname;
    }

    public String getPname() {
        return pname;
    }

    public String getLaunchName() {
        return launchName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
