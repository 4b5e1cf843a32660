package com.km.santamoments.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's private folder for copied pictures. The manifest's FileProvider shares it through
 * xml/file_paths.
 */
public class AppStorage {
    public final String path;

    private AppStorage(Context context) {
        path = new File(context.getFilesDir(), "images").getAbsolutePath();
    }

    public static AppStorage get(Context context) {
        return new AppStorage(context);
    }
}
