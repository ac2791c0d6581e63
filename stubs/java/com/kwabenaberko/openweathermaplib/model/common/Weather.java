// Stand-in for the unserved OpenWeatherMap library: one weather entry (description and icon code).
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

    private final String description, icon;

    public Weather(JSONObject json) throws JSONException {
        description = json.getString("description");
        icon = json.getString("icon");
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
