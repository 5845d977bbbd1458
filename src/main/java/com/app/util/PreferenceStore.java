/*
 * Keeps string, boolean and int values in the private SharedPreferences file app_store behind a
 * lazily built singleton. The singleton takes its context from RuntimeData, so that context must
 * be set before the first getInstance call. Each put uses apply, which updates memory at once and
 * writes to disk in the background. A get returns the given default when the key is missing.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.RuntimeData;

/**
 * 保存在SharedPreferences中的数据
 */
public class PreferenceStore {
    private static PreferenceStore instance = null;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(RuntimeData.getInstance().getContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
