// Stand-in for the unserved OpenWeatherMap library: temperature and humidity, in the units asked for.
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Main {

    private final double tempMax, humidity;

    public Main(JSONObject json) throws JSONException {
        tempMax = json.getDouble("temp_max");
        humidity = json.getDouble("humidity");
    }

    public double getTempMax() {
        return tempMax;
    }

    public double getHumidity() {
        return humidity;
    }
}
