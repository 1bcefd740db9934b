package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import merchantserver.MerchantServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the replacement server, waiting for replies, and a merchant made through the API. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    protected MerchantServer server;
    protected Application app;
    protected String apiKey, storeId;

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.startProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // EventBus's default instance outlives a test: drop the subscribers of the screens of this one
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call())
                return;
        }
        assertTrue("timed out", condition.call());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    protected String otp(String mobile) {
        Matcher m = Pattern.compile("(\\d{4})").matcher(String.valueOf(server.lastSms(mobile)));
        return m.find() ? m.group(1) : null;
    }

    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i > 0 ? "&" : "").append(fields[i]).append("=").append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection con = (HttpURLConnection) new URL("http://203.0.113.10/api/merchant/" + path).openConnection();
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String((con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()).readAllBytes(), "UTF-8"));
    }

    /** A merchant signed up through the API, with a store (and its address) when asked, signed in on the phone. */
    protected void merchant(boolean store, boolean address) throws Exception {
        String key = post("sendOtp", "email", "asha@shop.in", "mobile", "9876543210").getString("data");
        post("validateOtp", "mobile_key", key, "otp", otp("9876543210"));
        apiKey = post("register", "name", "Asha", "email", "asha@shop.in", "password", "secret1", "mobile", "9876543210",
                "mobile_key", key).getString("data");
        Data.storeToken(app, apiKey);
        Data.storeName(app, "Asha");
        Data.storeEmail(app, "asha@shop.in");
        Data.storeMobile(app, "9876543210");
        if (!store)
            return;
        storeId = post("v1/add/store", "api_key", apiKey, "store_name", "Asha Sweets", "description", "Sweets and snacks",
                "tags", "1,4", "cost_two", "300", "landline", "0221234567").getJSONObject("data").getJSONObject("store").getString("id");
        Data.storeId(app, storeId);
        if (address) {
            post("v1/add/store/address", "api_key", apiKey, "store_id", storeId, "street", "1 Hill Road", "city_id", "1",
                    "state_id", "1", "country_id", "1", "pincode", "400050", "latitude", "19.05", "longitude", "72.83");
            Data.storeAdd(app, "done");
        }
    }
}
