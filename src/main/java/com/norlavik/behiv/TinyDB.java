package com.norlavik.behiv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Lists of objects kept in the default SharedPreferences, each list stored as a JSON array.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Each item is read with Gson as mClass; nothing stored gives an empty list.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        Gson gson = new Gson();
        ArrayList<Object> objects = new ArrayList<Object>();
        // A missing key reads as "[]" and gives an empty list. A stored value that is not a JSON
        // array makes getAsJsonArray throw.
        for (JsonElement item : JsonParser.parseString(preferences.getString(key, "[]")).getAsJsonArray()) {
            // Each element is read separately as mClass but typed Object, so callers must cast.
            objects.add(gson.fromJson(item, mClass));
        }
        return objects;
    }
}
