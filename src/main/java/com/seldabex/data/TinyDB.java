/*
 * Wraps the application's default SharedPreferences as a typed key-value store; every put writes
 * through apply(), so the call returns before the value reaches disk, while later gets in the same
 * process already see the new value.
 */
package com.seldabex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 앱 설정 저장소 (SharedPreferences).
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        // Uses the application context, so every TinyDB reads and writes the same default
        // preferences file, whatever context built it.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
    }

    /**
     * @param key 키
     * @return 저장된 값, 없으면 ""
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
