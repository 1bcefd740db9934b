// Stand-in for Google Play services' GooglePlayServicesUtil (the client library is not served): it answers that the
// stand-in services of stubs/ are there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS whatever the context, while the real check inspects the device.
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int status) {
        return status == ConnectionResult.SUCCESS ? "SUCCESS" : "SERVICE_MISSING";
    }

    public static boolean isUserRecoverableError(int status) {
        return status != ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + getErrorString(status)).create();
    }
}
