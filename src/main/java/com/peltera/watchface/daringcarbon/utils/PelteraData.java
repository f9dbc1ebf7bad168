package com.peltera.watchface.daringcarbon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's data store: the SharedPreferences file of the given name, stored plainly. The key is
 * taken for the callers' sake and changes nothing in what is stored.
 */
public class PelteraData {

    private final SharedPreferences preferences;

    /**
     * Instances made with the same name read and write one shared file.
     */
    public PelteraData(Context context, String name, String key) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * commit() writes before returning, so a value put here can be read back at once, even through
     * another PelteraData of the same name.
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
