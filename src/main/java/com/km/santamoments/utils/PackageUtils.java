/*
 * Reports whether the package manager knows a package by that name; any exception during the
 * lookup, such as name not found, yields false.
 */
package com.km.santamoments.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context c, final String packageName) {
        try {
            c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
