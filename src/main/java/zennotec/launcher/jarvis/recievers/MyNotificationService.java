/*
 * Keeps track of which packages currently show notifications. Connecting, and every posted or
 * removed notification, rebuilds the list from the active notifications. The static field is
 * replaced and a home icon reload is broadcast only when the rebuilt list differs from the stored
 * one, so an update that leaves the same packages sends nothing.
 */
package zennotec.launcher.jarvis.recievers;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

import zennotec.launcher.MyBroadcast;

/**
 * Keeps notiCountsList: the packages that have notifications, shown as badges on home. Home
 * reloads whenever the list changes.
 */
public class MyNotificationService extends NotificationListenerService {

    public static ArrayList<String> notiCountsList = new ArrayList<>();

    @Override
    public void onListenerConnected() {
        updateList();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        updateList();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateList();
    }

    private void updateList() {
        ArrayList<String> packages = new ArrayList<>();
        for (StatusBarNotification notification : getActiveNotifications()) {
            // One entry per package, in the order of its first notification, so three
            // notifications from one app give a single entry.
            if (!packages.contains(notification.getPackageName())) packages.add(notification.getPackageName());
        }
        // ArrayList equality compares order as well, so the same packages in a new order also
        // count as a change.
        if (!packages.equals(notiCountsList)) {
            notiCountsList = packages;
            MyBroadcast.loadHomeIcon(this);
        }
    }
}
