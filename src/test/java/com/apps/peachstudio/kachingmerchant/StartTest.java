/*
 * Checks the entry screen: its two images load as bitmaps, its sign-up and sign-in buttons open
 * SignUp1 and LoginActivity, and a merchant whose sign-up is finished is passed straight on to
 * MainActivity.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.apps.peachstudio.kachingmerchant.Activity.First_Activity;
import com.apps.peachstudio.kachingmerchant.Activity.LoginActivity;
import com.apps.peachstudio.kachingmerchant.Activity.MainActivity;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp1;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends Base {
    @Test
    public void firstScreenShowsArtAndOpensSignInAndSignUp() throws Exception {
        First_Activity first = Robolectric.setupActivity(First_Activity.class);
        // The cast fails unless the image is a BitmapDrawable, and a null bitmap means the art
        // never decoded.
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView3)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView20)).getDrawable()).getBitmap());
        first.findViewById(R.id.signup).performClick();
        next(first, SignUp1.class);
        first.findViewById(R.id.signin).performClick();
        next(first, LoginActivity.class);
    }

    @Test
    public void finishedSignUpGoesStraightToMainScreen() throws Exception {
        merchant(true, true);
        First_Activity first = Robolectric.setupActivity(First_Activity.class);
        // With sign-up finished, the screen finishes itself during setup, before any click.
        assertTrue(first.isFinishing());
        next(first, MainActivity.class);
    }
}
