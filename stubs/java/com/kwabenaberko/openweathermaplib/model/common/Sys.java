// Stand-in for the unserved OpenWeatherMap library: the city's country code ("" when the answer has none).
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONObject;

public class Sys {

    private final String country;

    public Sys(JSONObject json) {
        country = json == null ? "" : json.optString("country");
    }

    public String getCountry() {
        return country;
    }
}
