package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import zennotec.launcher.jarvis.MyApplication;

/**
 * Named string lists kept in the app's settings file, each as a JSON array string under its key.
 */
public class ArrayHelper {

    private final SharedPreferences prefs;

    public ArrayHelper(Context context) {
        prefs = MyApplication.getPrefs(context);
    }

    /**
     * A new list on every call, so callers may change it before saving; empty for an unknown key.
     */
    public ArrayList<String> getArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e("ArrayHelper", "Unreadable list " + key, e);
        }
        return list;
    }

    /**
     * Keeps the order. apply() writes in the background, so this is safe from any thread.
     */
    public void saveArray(String key, ArrayList<String> list) {
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
