package zennotec.launcher.jarvis.recievers;

import android.service.notification.NotificationListenerService;

import java.util.ArrayList;

/**
 * Keeps notiCountsList: the packages that have notifications, shown as badges on home.
 */
public class MyNotificationService extends NotificationListenerService {

    public static ArrayList<String> notiCountsList = new ArrayList<>();
}
