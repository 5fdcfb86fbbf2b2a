/*
 * Wraps SharedPreferences so that each call names the private preferences file (shareKey) and the
 * key, opening the file anew every time. The writers, remove and clean each use a fresh editor and
 * commit it at once. Every change is therefore saved synchronously on the calling thread before
 * returning, and its success result is discarded.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static void write(Context context, String shareKey, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void write(Context context, String shareKey, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void write(Context context, String shareKey, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is missing. Like every reader here, it throws ClassCastException if
     * the key holds a value of another type.
     */
    public static int readInt(Context context, String shareKey, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static int readInt(Context context, String shareKey, String key, int init) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, init);
    }

    public static boolean readBoolean(Context context, String shareKey, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        // A missing key reads as false, so an unset flag and a stored false look the same.
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean readBoolean(Context context, String shareKey, String key, boolean init) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, init);
    }

    public static String readString(Context context, String shareKey, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        // A missing key reads as null; the overload below lets the caller choose another default.
        return sharedPreferences.getString(key, null);
    }

    public static String readString(Context context, String shareKey, String key, String init) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, init);
    }

    public static void remove(Context context, String shareKey, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE).edit();
        // Removing a key that is not present changes nothing.
        editor.remove(key);
        editor.commit();
    }

    public static void clean(Context context, String shareKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE).edit();
        // Clears every key in this one file only; files under other shareKey names are untouched.
        editor.clear();
        editor.commit();
    }
}
