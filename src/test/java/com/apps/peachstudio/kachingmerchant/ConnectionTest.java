package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Filter;

import com.apps.peachstudio.kachingmerchant.Adapter.AutoCompleteAdapter;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.MapFetch;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ConnectionTest extends Base {
    Resp[] reply = new Resp[1];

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
        assertEquals(422, r.getResponse());
        assertEquals("RES_IOG", new JSONObject(r.getData()).getString("response_code"));
        reply[0] = null;
        server.stop();
        r = call("http://203.0.113.10/api/merchant/sendOtp", "email", "a@b.in", "mobile", "9000000009");
        assertNull(r.getData());
        assertEquals("t", r.getType());
    }

    @Test
    public void geocodeWithNoResultLeavesTheMapAlone() throws Exception {
        Double[] moved = new Double[1];
        MapFetch fetch = new MapFetch((lat, lon) -> moved[0] = lat);
        fetch.execute("1 Nowhere Lane Atlantis");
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
