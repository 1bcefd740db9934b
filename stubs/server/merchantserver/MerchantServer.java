// Replacement, for the tests and the start, of what the app talks to and can't be had here: the merchant's server
// (every call of shared/api.md, kept in memory), the SMS gateway it sends OTPs through (each text is printed and kept)
// and the geocoder that MapFetch asks. One com.sun.net.httpserver server on 127.0.0.1; the app's fixed URLs reach it
// through Java's http.proxyHost and http.proxyPort, and the Host header tells which server was meant. Other hosts: 502.
package merchantserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantServer {
    static final String MERCHANT_HOST = "203.0.113.10", GEOCODER_HOST = "maps.googleapis.com";
    static final String[][] STATES = {{"1", "Maharashtra"}, {"2", "Karnataka"}, {"3", "Delhi"}};
    // id, title, state, latitude, longitude
    static final String[][] CITIES = {{"1", "Mumbai", "1", "19.0760", "72.8777"}, {"2", "Pune", "1", "18.5204", "73.8567"},
            {"3", "Bengaluru", "2", "12.9716", "77.5946"}, {"4", "Mysuru", "2", "12.2958", "76.6394"},
            {"5", "New Delhi", "3", "28.6139", "77.2090"}};
    static final String[][] TAGS = {{"1", "Food"}, {"2", "Fashion"}, {"3", "Electronics"}, {"4", "Spa"}};
    static final String ABOUT = "Merchant lets a shop publish deals that customers nearby see.";
    static final String SUPPORT = "Write to support@merchant.example or call 1800 000 000, 10am to 6pm.";

    static class Merchant {
        String name, email, mobile, password, apiKey;
        Store store;
    }

    static class Store {
        int id;
        String name, description, cost, landline, tags, logoUrl = "";
        JSONObject address;
        List<JSONObject> deals = new ArrayList<>();
    }

    // an OTP sent to a mobile; a mobile/update one (merchant set) changes that merchant's mobile once it is taken
    static class Otp {
        String code, email, mobile;
        Merchant merchant;
        boolean verified, used, reset;
    }

    final HttpServer server;
    final Random random = new Random();
    final List<Merchant> merchants = new ArrayList<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, byte[]> logos = new HashMap<>();
    final List<String[]> sms = new ArrayList<>();
    int storeIds, dealIds;
    long clock;

    public MerchantServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port and points Java's HTTP proxy setting at it. */
    public static MerchantServer startProxy() throws IOException {
        MerchantServer s = new MerchantServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS text sent to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--)
            if (sms.get(i)[0].equals(mobile))
                return sms.get(i)[1];
        return null;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        int status;
        byte[] body;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Object reply;
            if (host.equals(GEOCODER_HOST) && path.equals("/maps/api/geocode/json"))
                reply = geocode(query(ex.getRequestURI().getRawQuery()).get("address"));
            else if (!host.equals(MERCHANT_HOST))
                reply = new Object[]{502, new JSONObject().put("message", "Bad gateway: " + host)};
            else if (path.startsWith("/assets/img/stores/") && logos.containsKey(path.substring(19)))
                reply = logos.get(path.substring(19));
            else
                reply = merchantCall(path, ex.getRequestMethod().equals("POST") ? form(ex) : new HashMap<String, String>());
            Object[] r = reply instanceof Object[] ? (Object[]) reply : new Object[]{200, reply};
            status = (Integer) r[0];
            body = r[1] instanceof byte[] ? (byte[]) r[1] : r[1].toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static Object[] error(int status, String message) throws JSONException {
        return new Object[]{status, new JSONObject().put("message", message)};
    }

    Object merchantCall(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "/api/states":
                return list("RES_STS", "States", STATES);
            case "/api/cities":
                return list("RES_CTY", "Cities", CITIES);
            case "/api/merchant/sendOtp":
                return sendOtp(f.get("email"), f.get("mobile"), null);
            case "/api/merchant/validateOtp": {
                Otp otp = otps.get(String.valueOf(f.get("mobile_key")));
                if (otp == null || otp.verified || otp.reset || !otp.code.equals(f.get("otp")))
                    return new Object[]{422, new JSONObject().put("response_code", "RES_IOG").put("message", "Invalid OTP")};
                otp.verified = true;
                if (otp.merchant != null)
                    otp.merchant.mobile = otp.mobile;
                else if (byEmail(otp.email) != null)
                    byEmail(otp.email).mobile = otp.mobile;
                return new JSONObject().put("response_code", "RES_MV").put("messages", "Mobile Verified");
            }
            case "/api/merchant/register": {
                Otp otp = otps.get(String.valueOf(f.get("mobile_key")));
                if (otp == null || !otp.verified || otp.used || !otp.mobile.equals(f.get("mobile")))
                    return error(422, "The mobile number is not verified.");
                if (byEmail(f.get("email")) != null)
                    return error(422, "[\"The email has already been taken.\"]");
                if (empty(f.get("name")) || String.valueOf(f.get("password")).length() < 6)
                    return error(422, "The name and a password of 6 characters or more are required.");
                otp.used = true;
                Merchant m = new Merchant();
                m.name = f.get("name");
                m.email = f.get("email");
                m.mobile = f.get("mobile");
                m.password = f.get("password");
                m.apiKey = UUID.randomUUID().toString();
                merchants.add(m);
                return new JSONObject().put("response_code", "TOKEN").put("data", m.apiKey);
            }
            case "/api/merchant/login": {
                Merchant m = byEmail(f.get("email"));
                if (m == null || !m.password.equals(f.get("password")))
                    return error(401, "Invalid email or password.");
                return new JSONObject().put("data", new JSONObject().put("api_key", m.apiKey).put("user", user(m))
                        .put("store", m.store == null ? JSONObject.NULL : store(m.store)));
            }
            case "/api/merchant/forgotPassword": {
                Merchant m = byEmail(f.get("email"));
                if (m == null)
                    return error(404, "No merchant has that email.");
                String token = ((JSONObject) sendOtp(m.email, m.mobile, m)[1]).getString("data");
                otps.get(token).reset = true;
                return new JSONObject().put("data", token);
            }
            case "/api/merchant/verifyForgotOtp": {
                Otp otp = otps.get(String.valueOf(f.get("token")));
                if (otp == null || !otp.reset || otp.used || !otp.code.equals(f.get("otp")))
                    return error(422, "Invalid OTP");
                otp.verified = true;
                return new JSONObject().put("messages", "OTP Verified");
            }
            case "/api/merchant/changepassword": {
                Otp otp = otps.get(String.valueOf(f.get("token")));
                if (otp == null || !otp.reset || !otp.verified || otp.used)
                    return error(422, "The reset is not verified.");
                if (String.valueOf(f.get("new")).length() < 6)
                    return error(400, "The new password must be at least 6 characters.");
                otp.used = true;
                otp.merchant.password = f.get("new");
                return new JSONObject().put("messages", "Password Changed");
            }
        }
        if (!path.startsWith("/api/merchant/v1/"))
            return error(404, "Not found: " + path);
        Merchant m = null;
        for (Merchant each : merchants)
            if (each.apiKey.equals(f.get("api_key")))
                m = each;
        if (m == null)
            return error(401, "Invalid api key.");
        return v1(path.substring(17), m, f);
    }

    Object v1(String call, Merchant m, Map<String, String> f) throws JSONException {
        switch (call) {
            case "tags":
                return list("RES_TAGS", "Tags", TAGS);
            case "info":
                return new JSONObject().put("data", new JSONObject().put("tags", rows(TAGS)).put("states", rows(STATES))
                        .put("cities", rows(CITIES)).put("country", new JSONArray().put(new JSONObject().put("id", "1")
                                .put("title", "India"))).put("mabout", ABOUT).put("msupport", SUPPORT));
            case "profile/update":
                if (empty(f.get("name")) || empty(f.get("email")))
                    return error(422, "The name and email fields are required.");
                if (byEmail(f.get("email")) != null && byEmail(f.get("email")) != m)
                    return error(422, "[\"The email has already been taken.\"]");
                m.name = f.get("name");
                m.email = f.get("email");
                return new JSONObject().put("messages", "Profile Updated");
            case "mobile/update":
                return sendOtp(m.email, f.get("mobile"), m);
            case "changepassword":
                if (!m.password.equals(f.get("old")))
                    return error(409, "Invalid Password");
                if (String.valueOf(f.get("new")).length() < 6 || m.password.equals(f.get("new")))
                    return error(400, "[\"The new password must have 6 characters or more and differ from the old one.\"]");
                m.password = f.get("new");
                return new JSONObject().put("messages", "Password Updated");
            case "add/store":
                if (m.store != null)
                    return error(422, "The merchant has a store already.");
                if (empty(f.get("store_name")))
                    return error(422, "The store name field is required.");
                m.store = new Store();
                m.store.id = ++storeIds;
                // falls through: the new store takes the fields as an edit does
            case "edit/store": {
                if (m.store == null || (call.equals("edit/store") && !String.valueOf(m.store.id).equals(f.get("store_id"))))
                    return error(404, "No such store.");
                Store s = m.store;
                s.name = f.get("store_name");
                s.description = f.get("description");
                s.tags = f.get("tags");
                s.cost = f.get("cost_two");
                s.landline = f.get("landline");
                if (f.containsKey("logo")) {
                    s.logoUrl = "store" + s.id + "-" + logos.size() + ".jpg";
                    logos.put(s.logoUrl, f.get("logo").getBytes(StandardCharsets.ISO_8859_1));
                }
                if (call.equals("edit/store"))
                    setAddress(s, f);
                JSONObject data = new JSONObject().put("store", new JSONObject().put("id", s.id).put("logoUrl", s.logoUrl));
                return new JSONObject().put("response_code", "RES_SU").put("data", data);
            }
        }
        if (m.store != null && call.equals("store/details"))
            return new JSONObject().put("data", new JSONObject().put("store", store(m.store)).put("user", user(m)));
        if (m.store == null || !String.valueOf(m.store.id).equals(f.get("store_id")))
            return error(404, "No such store.");
        switch (call) {
            case "add/store/address":
                setAddress(m.store, f);
                return new Object[]{201, new JSONObject().put("response_code", "RES_SAC").put("messages", "Address Added")};
            case "offers":
                return new JSONObject().put("data", new JSONArray(m.store.deals));
            case "add/offer": {
                if (empty(f.get("title")) || empty(f.get("fineprint")) || empty(f.get("startDate")) || empty(f.get("endDate")))
                    return error(422, "The title, fineprint, startDate and endDate fields are required.");
                JSONObject deal = new JSONObject().put("id", String.valueOf(++dealIds)).put("status", "1");
                m.store.deals.add(deal);
                return new Object[]{201, editDeal(deal, f).put("messages", "Deal Added")};
            }
            case "edit/offer":
                for (JSONObject deal : m.store.deals)
                    if (deal.getString("id").equals(f.get("offer_id")))
                        return editDeal(deal, f).put("messages", "Deal Updated");
                return error(404, "No such deal.");
        }
        return error(404, "Not found: " + call);
    }

    JSONObject editDeal(JSONObject deal, Map<String, String> f) throws JSONException {
        for (String key : new String[]{"title", "fineprint", "startDate", "endDate", "status"})
            if (f.containsKey(key))
                deal.put(key, f.get(key));
        // updated_at moves on with every change, a second at least
        clock = Math.max(System.currentTimeMillis() / 1000 * 1000, clock + 1000);
        deal.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock)));
        return new JSONObject();
    }

    void setAddress(Store s, Map<String, String> f) throws JSONException {
        s.address = new JSONObject();
        for (String key : new String[]{"street", "pincode", "city_id", "state_id", "latitude", "longitude"})
            s.address.put(key, f.get(key));
    }

    Object[] sendOtp(String email, String mobile, Merchant merchant) throws JSONException {
        if (empty(mobile))
            return error(422, "The mobile field is required.");
        Otp otp = new Otp();
        otp.code = String.valueOf(1000 + random.nextInt(9000));
        otp.email = email;
        otp.mobile = mobile;
        otp.merchant = merchant;
        String key = UUID.randomUUID().toString();
        otps.put(key, otp);
        sms.add(new String[]{mobile, "Your OTP is " + otp.code});
        System.out.println("SMS to " + mobile + ": Your OTP is " + otp.code);
        return new Object[]{200, new JSONObject().put("response_code", "RES_OS").put("data", key)};
    }

    /**
     * Google's Geocoding API resolves whole addresses and requires an API key. This one only looks
     * for a city name from CITIES inside the address and ignores every other query parameter. It
     * answers with that city's fixed centre as the sole result's geometry.location, with no
     * formatted_address or address components.
     */
    Object geocode(String address) throws JSONException {
        for (String[] city : CITIES)
            if (String.valueOf(address).toLowerCase().contains(city[1].toLowerCase())) {
                JSONObject location = new JSONObject().put("lat", Double.parseDouble(city[3])).put("lng", Double.parseDouble(city[4]));
                JSONObject result = new JSONObject().put("geometry", new JSONObject().put("location", location));
                return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
            }
        // Any address that names no listed city gets ZERO_RESULTS, where the real service would
        // still geocode it.
        return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
    }

    Merchant byEmail(String email) {
        for (Merchant m : merchants)
            if (m.email.equalsIgnoreCase(String.valueOf(email)))
                return m;
        return null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JSONObject user(Merchant m) throws JSONException {
        return new JSONObject().put("name", m.name).put("email", m.email).put("mobile", m.mobile);
    }

    static JSONObject store(Store s) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String[] tag : TAGS)
            if (("," + s.tags + ",").contains("," + tag[0] + ","))
                tags.put(new JSONObject().put("id", tag[0]).put("title", tag[1]));
        return new JSONObject().put("id", s.id).put("store_name", s.name).put("description", s.description)
                .put("cost_two", s.cost).put("landline", s.landline).put("logoUrl", s.logoUrl).put("tags", tags)
                .put("address", s.address == null ? JSONObject.NULL : s.address);
    }

    static JSONArray rows(String[][] table) throws JSONException {
        JSONArray array = new JSONArray();
        for (String[] row : table)
            array.put(new JSONObject().put("id", row[0]).put("title", row[1]));
        return array;
    }

    static JSONObject list(String code, String messages, String[][] table) throws JSONException {
        return new JSONObject().put("response_code", code).put("messages", messages).put("data", rows(table));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : String.valueOf(raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // form fields, or multipart parts (a file part's bytes kept as ISO-8859-1 text)
    static Map<String, String> form(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data"))
            return query(bytes.toString(StandardCharsets.UTF_8));
        Map<String, String> map = new HashMap<>();
        String body = bytes.toString(StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            map.put(key, part.substring(0, head).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        MerchantServer s = new MerchantServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Merchant server replacement on 127.0.0.1:" + s.server.getAddress().getPort()
                + "; point http.proxyHost and http.proxyPort at it");
    }
}
