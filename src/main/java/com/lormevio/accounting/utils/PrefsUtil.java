/*
 * Reads and writes strings in the app's default shared preferences, and a key never written reads
 * as null.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 中的字符串
 */
public class PrefsUtil {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once, so getString sees the value right away, while
        // the write to disk happens in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
