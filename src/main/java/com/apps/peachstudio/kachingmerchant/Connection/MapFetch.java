/*
 * Looks up a typed address with the geocode web service on a background thread and passes the
 * first match's latitude and longitude to a MapFin callback on the main thread. The reply comes
 * through HttpPostRequest.read over a plain GET. A thrown exception, a status other than OK or an
 * empty result list all end as null, and then no callback is made.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFetch extends AsyncTask<String, Object, double[]> {
    MapFin mapFin;

    public MapFetch(MapFin mapFin) {
        this.mapFin = mapFin;
    }

    @Override
    protected double[] doInBackground(String... address) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://maps.googleapis.com/maps/api/geocode/json?address="
                    + URLEncoder.encode(address[0], "UTF-8")).openConnection();
            JSONObject jsonObject = new JSONObject(HttpPostRequest.read(con));
            JSONArray results = jsonObject.optJSONArray("results");
            if (jsonObject.optString("status").equals("OK") && results != null && results.length() > 0) {
                JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                // Element 0 is the latitude and element 1 the longitude, the order onPostExecute
                // unpacks.
                return new double[]{location.getDouble("lat"), location.getDouble("lng")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // with no result the map stays where it is
    @Override
    protected void onPostExecute(double[] latlng) {
        if (latlng != null)
            mapFin.addressfetchcomplete(latlng[0], latlng[1]);
    }
}
