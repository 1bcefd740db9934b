/*
 * JUnit base of the Robolectric screen tests. Each test gets a fresh MerchantServer before it
 * runs; afterwards the server is stopped and EventBus's default instance cleared. The helpers
 * drive the app and the server together: waitFor runs the main looper until a condition holds,
 * post calls the server's API directly, merchant signs up an account through post and stores its
 * sign-in with Data, and pickPicture with Gallery answers the app's gallery pick.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the replacement server, waiting for replies, and a merchant made through the API. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    protected MerchantServer server;
    protected Application app;
    /**
     * apiKey and storeId are set only by merchant; port keeps the proxy port so failsOpenly can
     * put it back.
     */
    protected String apiKey, storeId, port;

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.startProxy();
        // Read after startProxy, so it is the port that start left in http.proxyPort.
        port = System.getProperty("http.proxyPort");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // EventBus's default instance outlives a test: drop the subscribers of the screens of this one
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        // With the field null, the next getDefault call builds a fresh bus.
        f.set(null, null);
    }

    /**
     * Polls every 20 ms for up to 15 seconds, each round advancing the main looper by 100 ms so
     * AsyncTask results and posted UI work get delivered. After the deadline the condition is
     * called once more and must hold, and a NullPointerException then fails the test. waitFor(()
     * -> true) just runs the looper once.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                if (condition.call())
                    return;
            } catch (NullPointerException notYetShown) {
                // a list between its clearing and its reload has no card yet: ask again
            }
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * With the server out of reach (the app's connections go to a closed port; the server keeps its data), the action
     * ends in "Error in Connection" and no loading dialog stays open.
     */
    protected void failsOpenly(Runnable action) throws Exception {
        System.setProperty("http.proxyPort", "1");
        // Cleared so that a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> toast().equals("Error in Connection"));
        // The action must have shown a dialog, since the latest one is read here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("http.proxyPort", port);
    }

    protected static String toast() {
        // Never null, so callers can compare with equals directly.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // A one-slot array because the lambda cannot assign a local; it keeps the intent the poll
        // found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        // setup takes the new activity through create, start and resume with the intent the app
        // built, so its extras reach it.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The phone's gallery: one picture, at the path in its _data column; it counts what is added to it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; pickPicture sets path
         * and resets added before registering it.
         */
        static String path;
        static int added;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the Uri and all arguments: every query returns one row whose only column,
            // _data, holds path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        /**
         * Every insert is counted; keptAsPicked expects none.
         */
        public Uri insert(Uri uri, ContentValues values) { added++; return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a new picture of the gallery through the button, as the user does; returns its bytes as picked. */
    protected static byte[] pickPicture(Activity activity, View button) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 40 bitmap; PNG ignores the quality argument, so the bytes do not depend on
        // it.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File picture = File.createTempFile("logo", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), png.toByteArray());
        Gallery.path = picture.getPath();
        Gallery.added = 0;
        // Registered under the MediaStore authority, so the app's lookup of the picked content Uri
        // lands in Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        button.performClick();
        // The click must start the picker at once; the result then comes back as if the user chose
        // item 1, and Gallery answers with the temp file's path whatever the id.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        return png.toByteArray();
    }

    /** The picked picture stays in the gallery as it was, and nothing is added to the gallery. */
    protected static void keptAsPicked(byte[] picked) throws Exception {
        assertArrayEquals(picked, Files.readAllBytes(new File(Gallery.path).toPath()));
        assertEquals(0, Gallery.added);
    }

    protected String otp(String mobile) {
        // Takes the first four digits of the last SMS the server recorded for the number; with
        // none, String.valueOf gives "null", which has no digits, so the result is null.
        Matcher m = Pattern.compile("(\\d{4})").matcher(String.valueOf(server.lastSms(mobile)));
        return m.find() ? m.group(1) : null;
    }

    /**
     * fields alternate name and value; names go in as they are, values are URL-encoded, and an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i > 0 ? "&" : "").append(fields[i]).append("=").append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection con = (HttpURLConnection) new URL("http://203.0.113.10/api/merchant/" + path).openConnection();
        // setDoOutput turns the default GET into a POST; the fixed host is reached through the
        // proxy port read in startServer.
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        // Replies of 400 and above are read from the error stream, so a 422 still yields its JSON;
        // a body that is not JSON throws.
        return new JSONObject(new String((con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()).readAllBytes(), "UTF-8"));
    }

    /** A merchant signed up through the API, with a store (and its address) when asked, signed in on the phone. */
    protected void merchant(boolean store, boolean address) throws Exception {
        // The key from sendOtp ties the OTP check and the registration to the same mobile; the
        // code itself is read from the server's SMS log between sending and validating.
        String key = post("sendOtp", "email", "asha@shop.in", "mobile", "9876543210").getString("data");
        post("validateOtp", "mobile_key", key, "otp", otp("9876543210"));
        apiKey = post("register", "name", "Asha", "email", "asha@shop.in", "password", "secret1", "mobile", "9876543210",
                "mobile_key", key).getString("data");
        // Writes the sign-in the app would keep after registering, so screens open as a signed-in
        // merchant.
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
            // The same value LoginTest expects a login to restore.
            Data.storeAdd(app, "done");
        }
    }
}
