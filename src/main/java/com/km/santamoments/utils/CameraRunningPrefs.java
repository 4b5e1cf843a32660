/*
 * Stores the isCameraRunning flag in the default SharedPreferences, a different file from the
 * app_name store that AppPreferences uses; commit writes it synchronously on the calling thread.
 */
package com.km.santamoments.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CameraRunningPrefs {
    public static void setCameraRunning(Context context, boolean isLive) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isCameraRunning", isLive);
        editor.commit();
    }
}
