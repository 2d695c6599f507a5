/*
 * A lazily created singleton over the private SharedPreferences file "nanoweb". Each getter
 * returns the given default for a missing key. Each putter commits synchronously, so the value is
 * written by the time the call returns.
 */
package com.welrivio.nanoweb.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrivio.nanoweb.util.ServerFileUtils;

/**
 * The app's own settings, kept in its SharedPreferences so that they outlive a reboot.
 */
public class Config {
    private static Config instance;

    public static synchronized Config inst() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * The preferences are looked up again on every call rather than cached. This only works while
     * ServerFileUtils.getApplication can return the running app whenever a getter or putter runs.
     */
    private SharedPreferences prefs() {
        return ServerFileUtils.getApplication().getSharedPreferences("nanoweb", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
