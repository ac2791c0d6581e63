// Stand-in for the unserved OpenWeatherMap library: a city's coordinates.
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Coord {

    private final double lat, lon;

    public Coord(JSONObject json) throws JSONException {
        // A missing lat or lon throws here, unlike the library, which leaves 0.
        lat = json.getDouble("lat");
        lon = json.getDouble("lon");
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
