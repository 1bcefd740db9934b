/*
 * Starts Fabric with Crashlytics when the app process is created, before any activity runs.
 */
package com.apps.peachstudio.kachingmerchant;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Merchant extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
