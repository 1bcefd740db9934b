/*
 * Drives LoginActivity against the server: a sign-in that restores the stored merchant data, the
 * return to an unfinished sign-up step, a refused password, and the reset of a forgotten password
 * through VerifyForgot and ChangePasswordVerify. Each test first makes a merchant with
 * Base.merchant; login only types and taps, and next and waitFor do the waiting.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.apps.peachstudio.kachingmerchant.Activity.ChangePasswordVerify;
import com.apps.peachstudio.kachingmerchant.Activity.LoginActivity;
import com.apps.peachstudio.kachingmerchant.Activity.MainActivity;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp3;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp4;
import com.apps.peachstudio.kachingmerchant.Activity.VerifyForgot;
import com.apps.peachstudio.kachingmerchant.Db.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends Base {
    LoginActivity login(String password) {
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        type(l.getWindow().getDecorView(), R.id.email, "asha@shop.in");
        type(l.getWindow().getDecorView(), R.id.password, password);
        l.findViewById(R.id.button).performClick();
        return l;
    }

    @Test
    public void logInKeepsTheMerchantAndOpensTheMainScreen() throws Exception {
        merchant(true, true);
        // Wipes the app's default shared preferences, so the values checked below have to be
        // written again by the login.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().clear().commit();
        next(login("secret1"), MainActivity.class);
        assertEquals(apiKey, Data.getToken(app));
        assertEquals(storeId, Data.getId(app));
        assertEquals("9876543210", Data.getMobile(app));
        assertEquals("Asha", Data.getName(app));
        assertEquals("done", Data.getAdd(app));
        // Store title and cost come through User from the store's details.
        assertEquals("Asha Sweets", User.getTitle(app));
        assertEquals("300", User.getCost(app));
    }

    @Test
    public void logInReturnsToTheUnfinishedSignUpStep() throws Exception {
        merchant(false, false);
        // With no store the login leads to SignUp3; once a store exists without an address, the
        // next login leads to SignUp4.
        next(login("secret1"), SignUp3.class);
        post("v1/add/store", "api_key", apiKey, "store_name", "Asha Sweets");
        next(login("secret1"), SignUp4.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        merchant(true, true);
        login("wrong-one");
        waitFor(() -> toast().equals("Invalid email or password."));
    }

    @Test
    public void forgottenPasswordIsResetByOtp() throws Exception {
        merchant(true, true);
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        type(l.getWindow().getDecorView(), R.id.email, "asha@shop.in");
        l.findViewById(R.id.forgot).performClick();
        // The code is read from the server's SMS log only after VerifyForgot has opened.
        VerifyForgot v = next(l, VerifyForgot.class);
        type(v.getWindow().getDecorView(), R.id.otp, otp("9876543210"));
        // the fourth digit sent the code: a tap on Proceed meanwhile sends it no second time
        v.findViewById(R.id.button3).performClick();
        ChangePasswordVerify c = next(v, ChangePasswordVerify.class);
        // Every dialog shown so far must be closed once the new screen is up.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
        type(c.getWindow().getDecorView(), R.id.oldpassword, "newsecret");
        type(c.getWindow().getDecorView(), R.id.password, "newsecret");
        c.findViewById(R.id.button).performClick();
        next(c, LoginActivity.class);
        // After the change the old password is refused and the new one signs in.
        login("secret1");
        waitFor(() -> toast().equals("Invalid email or password."));
        next(login("newsecret"), MainActivity.class);
    }
}
