// Stand-in for the unserved OpenWeatherMap library: asks the weather endpoint of the configured server and parses its JSON.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class OpenWeatherMapHelper {

    private final String apiKey;
    private String units;

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    // "metric" or "imperial"; without it the server answers in Kelvin.
    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByCityName(String city, CurrentWeatherCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Requests go to the server named by the stubs.server.url system property, not to
                // the OpenWeatherMap service that the library calls.
                String url = System.getProperty("stubs.server.url") + "data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8")
                        + "&appid=" + URLEncoder.encode(apiKey, "UTF-8") + (units == null ? "" : "&units=" + units);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code >= 400) throw new IOException("HTTP " + code + " " + read(connection.getErrorStream()));
                    CurrentWeather weather = new CurrentWeather(new JSONObject(read(connection.getInputStream())));
                    main.post(() -> callback.onSuccess(weather));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }
}
