/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences", together
 * with a Gson instance. Lists are stored as one JSON string per key and read back through a
 * runtime ArrayList-of-cls type.
 */
package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * SharedPreferences store with lists kept as Gson JSON. Writes use apply(), so it can be called
 * from worker threads.
 */
public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new empty list for a missing key; a stored JSON null would make Gson return null
     * instead.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> cls) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // getParameterized supplies the element class, so items come back as cls objects rather
        // than generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public String getString(String key) {
        // Missing keys read as "" here and as 0 in getInt.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
