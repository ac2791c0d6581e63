// Stand-in for the unserved OpenWeatherMap library: wind speed (m/s in metric, mph in imperial).
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Wind {

    private final double speed;

    public Wind(JSONObject json) throws JSONException {
        speed = json.getDouble("speed");
    }

    public double getSpeed() {
        return speed;
    }
}
