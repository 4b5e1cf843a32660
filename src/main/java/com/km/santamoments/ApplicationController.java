package com.km.santamoments;

import android.app.Application;

import b.e.a.a.b.d.b_2;
import b.e.a.b.c_2;
import b.e.a.b.j.d;
import b.e.a.c.e;

/**
 * Runs once per process before any activity is created, so this setup precedes every screen.
 */
public class ApplicationController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        e.e(getApplicationContext(), "UniversalImageLoader/Cache");
        c_2.a_2 optionsBuilder = new c_2.a_2();
        optionsBuilder.C(R.drawable.loader);
        optionsBuilder.u();
        optionsBuilder.w();
        optionsBuilder.z(d.EXACTLY);
        c_2 defaultOptions = optionsBuilder.t();
        b.e.a.b.d imageLoader = b.e.a.b.d.g();
        b.e.a.b.e.a_2 loaderConfig = new b.e.a.b.e.a_2(getApplicationContext());
        loaderConfig.A(5);
        // NORM_PRIORITY is 5, so this passes 4, one step below normal.
        loaderConfig.B(Thread.NORM_PRIORITY - 1);
        loaderConfig.v();
        loaderConfig.z(new b.e.a.a.b.d.d());
        // 10 * 1024 * 1024 is 10,485,760, i.e. 10 MiB.
        loaderConfig.z(new b_2(10 * 1024 * 1024));
        loaderConfig.w(new b.e.a.a.a.c.b_2());
        loaderConfig.u(defaultOptions);
        imageLoader.h(loaderConfig.t());
    }
}
