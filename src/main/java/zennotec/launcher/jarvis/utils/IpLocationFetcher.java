package zennotec.launcher.jarvis.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import zennotec.launcher.jarvis.Constants;

/**
 * Looks up the city and country code of the device's IP at the server's "json" endpoint, off the
 * main thread. The answer comes on the main thread; a null city means the lookup failed.
 */
public class IpLocationFetcher {

    public interface OnLocationFetchedListener {
        void onLocationFetched(String cityName, String countryCode);
    }

    public static void fetchLocation(OnLocationFetchedListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        String url = Constants.BASE_URL + "json";
        new Thread(() -> {
            String city = null, countryCode = null;
            try (InputStream in = new URL(url).openStream()) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if ("success".equals(json.optString("status"))) {
                    city = json.getString("city");
                    countryCode = json.optString("countryCode");
                }
            } catch (Exception e) {
                Log.e("IpLocationFetcher", "Location lookup failed", e);
            }
            String cityName = city, code = countryCode;
            handler.post(() -> listener.onLocationFetched(cityName, code));
        }).start();
    }
}
