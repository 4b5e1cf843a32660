/*
 * Reads and writes a few app settings in one private SharedPreferences file named by the app_name
 * string resource, so every getter and setter here shares a single store. Getters fall back to
 * defaults when a key was never written. Setters use commit, which writes synchronously before
 * returning.
 */
package com.km.santamoments.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.santamoments.R;

public class AppPreferences {
    /**
     * Key shared by getLaunchCount and setLaunchCount; the count reads as 0 until the first write.
     */
    private static String launchCountKey = "number_of_time_app_launch";

    public static boolean isDialogEnabled(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.
                MODE_PRIVATE).getBoolean("isDialog", true);

    }

    public static int getLaunchCount(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.
                MODE_PRIVATE).getInt(AppPreferences.launchCountKey, 0);
    }

    /**
     * Only reads key_provider; nothing in this class writes it, so it reads false until something
     * else stores it.
     */
    public static Boolean getKeyProvider(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.
                MODE_PRIVATE).getBoolean("key_provider", false);
    }

    public static void setDialogEnabled(Context context, boolean enabled) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDialog", enabled);
        editor.commit();
    }

    public static void setLaunchCount(Context context, int count) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putInt(AppPreferences.launchCountKey, count).commit();
    }

}
