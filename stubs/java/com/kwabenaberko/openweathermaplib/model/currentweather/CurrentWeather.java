// Stand-in for the unserved OpenWeatherMap library: the current weather of a city, read from the server's JSON.
package com.kwabenaberko.openweathermaplib.model.currentweather;

import com.kwabenaberko.openweathermaplib.model.common.Coord;
import com.kwabenaberko.openweathermaplib.model.common.Main;
import com.kwabenaberko.openweathermaplib.model.common.Sys;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.common.Wind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {

    private final Coord coord;
    private final List<Weather> weather = new ArrayList<>();
    private final Main main;
    private final Wind wind;
    private final String name;
    private final Sys sys;

    // A missing part, or an answer without any weather entry, is an error.
    public CurrentWeather(JSONObject json) throws JSONException {
        // The library's own model leaves a missing part null instead of failing as this stub does.
        coord = new Coord(json.getJSONObject("coord"));
        JSONArray entries = json.getJSONArray("weather");
        for (int i = 0; i < entries.length(); i++) weather.add(new Weather(entries.getJSONObject(i)));
        if (weather.isEmpty()) throw new JSONException("No weather entries");
        main = new Main(json.getJSONObject("main"));
        wind = new Wind(json.getJSONObject("wind"));
        name = json.optString("name");
        sys = new Sys(json.optJSONObject("sys"));
    }

    public Coord getCoord() {
        return coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public String getName() {
        return name;
    }

    public Sys getSys() {
        return sys;
    }
}
