/*
 * Runs the request tasks and helpers directly: HttpPostRequest and HttpGetRequest replies,
 * including error bodies and failed calls, MapFetch with and without a result, the failure toast
 * of screens that call the server, and AutoCompleteAdapter filtering. Callbacks write into the
 * shared reply slot, which tests poll with waitFor and set back to null between calls.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Filter;

import com.apps.peachstudio.kachingmerchant.Activity.ChangePasswordVerify;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp2;
import com.apps.peachstudio.kachingmerchant.Activity.SignUp4;
import com.apps.peachstudio.kachingmerchant.Activity.VerifyForgot;
import com.apps.peachstudio.kachingmerchant.Adapter.AutoCompleteAdapter;
import com.apps.peachstudio.kachingmerchant.Connection.HttpGetRequest;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.MapFetch;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionTest extends Base {
    /**
     * Written by every callback here; waitFor waits for it to be non-null, so it must be reset
     * before the next call.
     */
    Resp[] reply = new Resp[1];

    /**
     * fields alternate key and value and become ConnectionItems with an empty type; the request
     * type is "t", so the reply's type can be checked.
     */
    Resp call(String url, String... fields) throws Exception {
        ArrayList<ConnectionItem> items = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2)
            items.add(new ConnectionItem(fields[i], fields[i + 1], ""));
        new HttpPostRequest(r -> reply[0] = r, items, "t").execute(url);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void postGivesTheErrorBodyAndNoDataWhenTheCallCantBeMade() throws Exception {
        Resp r = call("http://203.0.113.10/api/merchant/validateOtp", "mobile_key", "none", "otp", "1234");
        // A refused key gives 422, and the data is the server's JSON read from the error stream.
        assertEquals(422, r.getResponse());
        assertEquals("RES_IOG", new JSONObject(r.getData()).getString("response_code"));
        reply[0] = null;
        // With the server stopped the connection fails, so doInBackground returns response 0, null
        // data and the type.
        server.stop();
        r = call("http://203.0.113.10/api/merchant/sendOtp", "email", "a@b.in", "mobile", "9000000009");
        assertNull(r.getData());
        assertEquals("t", r.getType());
    }

    @Test
    public void getSendsItsFieldsEncoded() throws Exception {
        ArrayList<ConnectionItem> items = new ArrayList<>();
        // The value holds spaces, a comma and &, which must be encoded for the server to see one
        // address field.
        items.add(new ConnectionItem("address", "Mall Road & Co, Mysuru", ""));
        new HttpGetRequest(r -> reply[0] = r, items, "t").execute("http://maps.googleapis.com/maps/api/geocode/json");
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0].getData(), reply[0].getData().contains("12.2958"));
    }

    @Test
    public void otpPasswordAndAddressScreensTellAConnectionFailure() throws Exception {
        VerifyForgot v = Robolectric.buildActivity(VerifyForgot.class, new Intent(app, VerifyForgot.class)
                .putExtra("token", "t")).setup().get();
        // Only two digits are typed; the tap under failsOpenly is the action.
        type(v.getWindow().getDecorView(), R.id.otp, "12");
        failsOpenly(v.findViewById(R.id.button3)::performClick);
        ChangePasswordVerify c = Robolectric.setupActivity(ChangePasswordVerify.class);
        type(c.getWindow().getDecorView(), R.id.oldpassword, "newsecret");
        type(c.getWindow().getDecorView(), R.id.password, "newsecret");
        failsOpenly(c.findViewById(R.id.button)::performClick);
        SignUp2 s = Robolectric.buildActivity(SignUp2.class, new Intent(app, SignUp2.class)
                .putExtra("mobilekey", "k")).setup().get();
        type(s.getWindow().getDecorView(), R.id.otp, "12");
        failsOpenly(s.findViewById(R.id.button3)::performClick);
        // the lists of states and cities
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screen starts its loads when opened, so creating it is the action.
        failsOpenly(() -> Robolectric.setupActivity(SignUp4.class));
    }

    @Test
    public void geocodeWithNoResultLeavesTheMapAlone() throws Exception {
        Double[] moved = new Double[1];
        MapFetch fetch = new MapFetch((lat, lon) -> moved[0] = lat);
        fetch.execute("1 Nowhere Lane Atlantis");
        // get blocks until the background lookup ends; waitFor(() -> true) then runs the looper so
        // onPostExecute has run before the null check.
        fetch.get();
        waitFor(() -> true);
        assertNull(moved[0]);
        fetch = new MapFetch((lat, lon) -> moved[0] = lat);
        fetch.execute("5 Mall Road Mysuru Karnataka 570001");
        waitFor(() -> moved[0] != null);
        assertEquals(12.2958, moved[0], 1e-9);
    }

    @Test
    public void autoCompleteAdapterFiltersByTitle() throws Exception {
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(app, Arrays.asList(new AutoItem("1", "Mumbai"),
                new AutoItem("2", "Pune"), new AutoItem("5", "Navi Mumbai")));
        // The listener gets the filtered count; a Resp only serves to fill the reply slot.
        Filter.FilterListener done = count -> reply[0] = new Resp(count, null, null);
        adapter.getFilter().filter("mum", done);
        waitFor(() -> reply[0] != null);
        assertEquals(2, adapter.getCount());
        assertEquals("Navi Mumbai", adapter.getItem(1).getTitle());
        reply[0] = null;
        adapter.getFilter().filter("xyz", done);
        waitFor(() -> reply[0] != null);
        assertEquals(3, adapter.getCount());
    }
}
