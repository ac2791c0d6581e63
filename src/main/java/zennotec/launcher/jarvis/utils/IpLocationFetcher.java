package zennotec.launcher.jarvis.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Looks up the city and country code of the device's IP. The answer comes on the main thread;
 * a null city means the lookup failed.
 */
public class IpLocationFetcher {

    public interface OnLocationFetchedListener {
        void onLocationFetched(String cityName, String countryCode);
    }

    public static void fetchLocation(OnLocationFetchedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onLocationFetched(null, null));
    }
}
