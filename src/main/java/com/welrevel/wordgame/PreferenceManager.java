package com.welrevel.wordgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences file, the one named by R.string.sharedPreferences that
 * SplashActivity and UpdateChecker open too. init must run first; WordSearch.onCreate calls it.
 */
public class PreferenceManager {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
    }

    public static String getPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static boolean getPref(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void savePref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void savePref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
