// Stand-in for the MSP base SDK's preferences helper (com.heytap.msp.sdk.base.common.util.SharedPreferencesHelper):
// typed reads with defaults over one SharedPreferences file, and writes gathered in one editor until apply().
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesHelper {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context, String name, int mode) {
        this.prefs = context.getSharedPreferences(name, mode);
    }

    public String getValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getValue(String key, long def) {
        return prefs.getLong(key, def);
    }

    public int getValue(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean getValue(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /** Reads a value of the same type as the default (String, Long, Integer, Boolean or Float). */
    public Object getValue(String key, Object def) {
        if (def instanceof Long) {
            return prefs.getLong(key, (Long) def);
        } else if (def instanceof Integer) {
            return prefs.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return prefs.getFloat(key, (Float) def);
        }
        return prefs.getString(key, def == null ? null : def.toString());
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public SharedPreferencesHelper putValue(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public SharedPreferencesHelper putValue(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public SharedPreferencesHelper putValue(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public SharedPreferencesHelper putValue(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public void apply() {
        SharedPreferences.Editor e = editor;
        editor = null;
        if (e != null) {
            e.apply();
        }
    }
}
