/*
 * Static helpers that replace the window animation of the current activity switch with app-defined
 * open and close animations; each must run right after startActivity or finish.
 */
package com.km.santamoments.utils;

import android.app.Activity;
import android.os.Build;

import com.km.santamoments.R;

public class ActivityTransitions {

    public static void applySlideTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    public static void applyScaleTransition(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }
}
