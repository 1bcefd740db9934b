/*
 * Walks each sign-up screen under Robolectric. The flow runs from SignUp1's OTP request through
 * SignUp2's verification, SignUp3's category choice, SignUp3_Photo's logo upload and SignUp4's
 * address, then on to Thankyou and the main screen. Each test starts its screen directly, with the
 * intent extras or server state the previous screen would leave, so a failure points at one
 * screen. Results are checked on the UI (field errors, toasts, the next started activity) and on
 * the server, which is read back through post calls with helpers and fields inherited from Base.
 * Outcomes that may arrive after the click are polled with waitFor; the others are asserted
 * straight after it.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.apps.peachstudio.kachingmerchant.Activity.MainActivity;
import com.apps.peachstudio.kachingmerchant.Activity.First_Activity;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp1;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp2;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp3;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp3_Photo;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp4;
import com.apps.peachstudio.kachingmerchant.Activity.Thankyou;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Views.WorkaroundMapFragment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends Base {
    @Test
    public void signUp1SendsOtpAndOpensSignUp2WithItsExtras() throws Exception {
        SignUp1 s = Robolectric.setupActivity(SignUp1.class);
        type(s.getWindow().getDecorView(), R.id.email, "ravi@shop.in");
        type(s.getWindow().getDecorView(), R.id.mobile, "9000000001");
        type(s.getWindow().getDecorView(), R.id.password, "secret1");
        // The name is still empty here, so this click is expected to stop at the name field's
        // error instead of requesting an OTP.
        s.findViewById(R.id.button).performClick();
        assertEquals("Required Field", ((EditText) s.findViewById(R.id.name)).getError().toString());
        type(s.getWindow().getDecorView(), R.id.name, "Ravi");
        s.findViewById(R.id.button).performClick();
        Intent[] next = new Intent[1];
        // The next activity may start only once the OTP request has returned, so poll for it; the
        // one-element array is how the lambda hands the started intent back out.
        waitFor(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(SignUp2.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Ravi", next[0].getStringExtra("name"));
        assertEquals("9000000001", next[0].getStringExtra("mobile"));
        assertEquals("secret1", next[0].getStringExtra("password"));
        assertEquals("ravi@shop.in", next[0].getStringExtra("email"));
        // SignUp2 needs the key the server returned with the OTP, and otp() finding a code for the
        // number shows that one was really issued.
        assertTrue(next[0].getStringExtra("mobilekey").length() > 0);
        assertTrue(otp("9000000001") != null);
    }

    @Test
    public void signUp2TakesTheOtpFromTheSmsAndRegisters() throws Exception {
        // The key comes straight from the sendOtp call, so SignUp2 starts with the extras SignUp1
        // would pass, without running that screen.
        String key = post("sendOtp", "email", "ravi@shop.in", "mobile", "9000000001").getString("data");
        Intent intent = new Intent(app, SignUp2.class).putExtra("name", "Ravi").putExtra("email", "ravi@shop.in")
                .putExtra("mobile", "9000000001").putExtra("password", "secret1").putExtra("mobilekey", key);
        ActivityController<SignUp2> screen = Robolectric.buildActivity(SignUp2.class, intent).setup();
        SignUp2 s = screen.get();
        String first = otp("9000000001");
        // No button is pressed, because typing the code alone sets off the check. The typed code
        // always differs from the issued one: an issued 1111 gets 2222, and any other code gets
        // 1111.
        type(s.getWindow().getDecorView(), R.id.otp, first.equals("1111") ? "2222" : "1111");
        waitFor(() -> toast().equals("Invalid OTP. Please try again"));
        // The progress dialog must close again after a rejected code.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resend OTP, refused before the wait is over
        type(s.getWindow().getDecorView(), R.id.otp, "");
        s.findViewById(R.id.button3).performClick();
        assertTrue(toast().startsWith("Please wait for "));
        // Advancing the main looper's clock by 61 seconds lets the resend wait run out without
        // real sleeping, so the second click is accepted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        s.findViewById(R.id.button3).performClick();
        waitFor(() -> toast().equals("OTP will be received shortly"));
        // Read after the resend, since the fresh code is the one the SMS will carry.
        String code = otp("9000000001");
        // the phone receives the gateway's SMS
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "9000000001", server.lastSms("9000000001"), false);
        // encodedMessage holds the PDU without the SMSC address, but a received 3GPP PDU opens
        // with that address's length; the extra first byte stays 0, meaning no SMSC address.
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        // The pdus array and the 3gpp format extra are what an SMS-received broadcast carries for
        // a receiver to decode.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // SignUp2 must copy the code from the SMS into the field by itself.
        waitFor(() -> ((EditText) s.findViewById(R.id.otp)).getText().toString().equals(code));
        // A matching code leads to verification and registration, and then SignUp3 starts.
        next(s, SignUp3.class);
        assertEquals("Verified!", ((Button) s.findViewById(R.id.button3)).getText().toString());
        // The token the app saved must be the key the server hands back on login, which shows that
        // registration stored the merchant's key.
        assertEquals(Data.getToken(app), post("login", "email", "ravi@shop.in", "password", "secret1")
                .getJSONObject("data").getString("api_key"));
        // a closed screen no longer takes the codes of the SMS
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(s));
    }

    @Test
    public void signUp3ChoosesCategoriesFromTheServerAndGoesToThePhoto() throws Exception {
        merchant(false, false);
        SignUp3 s = Robolectric.setupActivity(SignUp3.class);
        // The dialog shown while the categories load closes once they arrive, so the form is
        // filled only after that.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(s.getWindow().getDecorView(), R.id.name, "Ravi Tech");
        type(s.getWindow().getDecorView(), R.id.desc, "Phones and laptops");
        type(s.getWindow().getDecorView(), R.id.landline, "0801234567");
        type(s.getWindow().getDecorView(), R.id.cost, "500");
        // The spinner opens a dialog holding a ListView of categories rather than a drop-down.
        s.findViewById(R.id.spinner).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Robolectric does not lay the list out by itself; populateItems creates its rows so that
        // getChildAt can return them.
        shadowOf(list).populateItems();
        // There are four rows, one per tag the server lists.
        assertEquals(4, list.getAdapter().getCount());
        // Row 2 is the third tag, Electronics, so its id 3 is what the tags extra carries below.
        list.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button6).performClick();
        s.findViewById(R.id.button).performClick();
        // No waiting here, since this screen starts SignUp3_Photo inside the click.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SignUp3_Photo.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("tags"));
        assertEquals("Ravi Tech", next.getStringExtra("name"));
        assertEquals("500", next.getStringExtra("cost"));
    }

    @Test
    public void signUp3PhotoSendsTheShopWithItsLogo() throws Exception {
        merchant(false, false);
        // These are the extras this screen reads, as SignUp3 would pass them; the description
        // travels under the key descr.
        Intent intent = new Intent(app, SignUp3_Photo.class).putExtra("name", "Ravi Tech").putExtra("descr", "Phones")
                .putExtra("tags", "3").putExtra("cost", "500").putExtra("landline", "0801234567");
        SignUp3_Photo s = Robolectric.buildActivity(SignUp3_Photo.class, intent).setup().get();
        // pickPicture returns the bytes of the chosen image, which keptAsPicked checks further
        // down.
        byte[] picked = pickPicture(s, s.findViewById(R.id.linphoto));
        s.findViewById(R.id.button).performClick();
        // Reaching SignUp4 shows that the store was created on the server.
        next(s, SignUp4.class);
        // The store is read back with the api key Base set up, not through the app.
        JSONObject store = post("v1/store/details", "api_key", apiKey).getJSONObject("data").getJSONObject("store");
        assertEquals(store.getString("id"), Data.getId(app));
        assertEquals("Ravi Tech", store.getString("store_name"));
        assertEquals("Ravi Tech", User.getTitle(app));
        // The saved image is the logo path on the merchant host plus the logoUrl the server
        // assigned.
        assertEquals("http://203.0.113.10/assets/img/stores/" + store.getString("logoUrl"), User.getImage(app));
        keptAsPicked(picked);
        // The cached logo.jpg must match, byte for byte, what the server now serves at that URL,
        // so the uploaded file is the one that was kept.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "logo.jpg").toPath()),
                new URL(User.getImage(app)).openStream().readAllBytes());
    }

    @Test
    public void signUp4SendsTheAddressAtTheMapsCentreAndEndsOnTheMainScreen() throws Exception {
        merchant(true, false);
        // The permission is granted before the screen starts so the lists load straight away; the
        // last test covers a later grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignUp4 s = Robolectric.setupActivity(SignUp4.class);
        Spinner state = (Spinner) s.findViewById(R.id.state), city = (Spinner) s.findViewById(R.id.city);
        // Both lists fill from the server after the screen starts, so wait for the expected
        // counts.
        waitFor(() -> state.getAdapter().getCount() == 3 && city.getAdapter().getCount() == 5);
        type(s.getWindow().getDecorView(), R.id.street, "2 Link Road");
        type(s.getWindow().getDecorView(), R.id.pincode, "411001");
        // Street and a 6-digit pin are filled but nothing is selected, so this click hits the city
        // check, which comes before the state check.
        s.findViewById(R.id.button7).performClick();
        assertEquals("Please select city", toast());
        // City position 1 here and state position 0 below end up on the server as city_id 2 and
        // state_id 1.
        city.setSelection(1);
        s.findViewById(R.id.button7).performClick();
        assertEquals("Please select state", toast());
        state.setSelection(0);
        WorkaroundMapFragment map = (WorkaroundMapFragment) s.getSupportFragmentManager().findFragmentById(R.id.map);
        // Once a city is chosen, the map centres on its geocoded point; 18.5204 is Pune's latitude
        // in the server's city table.
        waitFor(() -> map.getMap().getCameraPosition().target.latitude == 18.5204);
        // A 5-digit pin is refused even when everything else is valid.
        type(s.getWindow().getDecorView(), R.id.pincode, "41100");
        s.findViewById(R.id.button7).performClick();
        assertEquals("Pin Code must contain 6 digits", ((EditText) s.findViewById(R.id.pincode)).getError().toString());
        type(s.getWindow().getDecorView(), R.id.pincode, "411001");
        s.findViewById(R.id.button7).performClick();
        // next returns the started activity, so the Thankyou screen can be driven further.
        Thankyou thanks = next(s, Thankyou.class);
        JSONObject address = post("v1/store/details", "api_key", apiKey).getJSONObject("data").getJSONObject("store")
                .getJSONObject("address");
        assertEquals("2", address.getString("city_id"));
        assertEquals("1", address.getString("state_id"));
        // The latitude sent is the map's centre, the same value awaited above.
        assertEquals(18.5204, address.getDouble("latitude"), 1e-9);
        thanks.findViewById(R.id.button8).performClick();
        // Thankyou goes back to First_Activity, which passes straight on to MainActivity once
        // sign-up is finished.
        next(next(thanks, First_Activity.class), MainActivity.class);
    }

    @Test
    public void signUp4LoadsStatesOnceLocationIsGranted() throws Exception {
        merchant(true, false);
        SignUp4 s = Robolectric.setupActivity(SignUp4.class);
        // Without the permission no states are fetched, and the adapter holds only a single entry.
        assertEquals(0, ((Spinner) s.findViewById(R.id.state)).getAdapter().getCount() - 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by hand, as the system would after the dialog; 0 is
        // PackageManager.PERMISSION_GRANTED.
        s.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        waitFor(() -> ((Spinner) s.findViewById(R.id.state)).getAdapter().getCount() == 3);
    }
}
