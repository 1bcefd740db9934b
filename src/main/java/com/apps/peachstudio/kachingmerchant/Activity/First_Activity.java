/*
 * Shows the start screen with sign-in and sign-up buttons, after first checking that Google Play
 * services is available. If the check fails, a user-recoverable problem is reported through Play
 * services' own error dialog, and the buttons are left without listeners. If the check passes and
 * Data.getAdd returns a non-empty string, the screen jumps straight to MainActivity and finishes.
 * Otherwise the buttons open LoginActivity or SignUp1.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Photo;
import com.apps.peachstudio.kachingmerchant.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class First_Activity extends AppCompatActivity {
    ImageButton sign_in, sign_up;
    ImageView imback,imicon;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    /**
     * Returns true only when the status is SUCCESS; any other status is logged with its error
     * string and returns false, and a dialog is shown only when Play services marks the error as
     * user-recoverable.
     */
    private boolean checkGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            Log.e("sss", "Google Play Services not available: " + GooglePlayServicesUtil.getErrorString(status));
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
                if (dialog != null) {
                    dialog.show();
                    // The dialog can't be dismissed by touching outside or by the back key, so the
                    // user has to act on it; the key listener returns false and so consumes no
                    // keys itself.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                }

            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        imback=(ImageView)findViewById(R.id.imageView20);
        imicon=(ImageView)findViewById(R.id.imageView3);

        imicon.setImageBitmap(Photo.getBitmapSafelyResource(getApplicationContext(), R.drawable.futuro_icons_256_px_4_copy, 1));
        imback.setImageBitmap(Photo.getBitmapSafelyResource(getApplicationContext(), R.drawable.img, 1));

         // When the check fails nothing below runs, so neither button gets a listener.
         boolean st = checkGooglePlayServicesAvailable();
         if (st) {
             // A non-empty value from Data.getAdd sends the user directly to MainActivity, where
             // CLEAR_TOP removes any activities above it in the task, and finish takes this screen
             // off the back stack.
             if (!Data.getAdd(getApplicationContext()).isEmpty()) {
                 Intent i = new Intent(this, MainActivity.class);
                 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(i);
                 finish();
             }
             sign_in = (ImageButton) findViewById(R.id.signin);
             sign_up = (ImageButton) findViewById(R.id.signup);
             sign_in.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Sign-in and sign-up open their screens on top of this one without finishing
                     // it, so back returns here.
                     Intent i = new Intent(First_Activity.this, LoginActivity.class);
                     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(i);
                 }
             });

             sign_up.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Intent i = new Intent(First_Activity.this, SignUp1.class);
                     i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(i);
                 }
             });
         }
    }
}
