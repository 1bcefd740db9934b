/*
 * Runs a GET request in the background, sending the items as an encoded query string. It passes
 * the status, body and tag to a ConnectionFinished callback. onPreExecute builds the query on the
 * main thread before doInBackground appends it to the URL, and onPostExecute delivers the Resp.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

import android.net.Uri;
import android.os.AsyncTask;

import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HttpGetRequest extends AsyncTask<String, Object, Resp> {
    ConnectionFinished connectionFinished;
    ArrayList<ConnectionItem> arrayList;
    String parameter = "";
    String type;

    public HttpGetRequest(ConnectionFinished connectionFinished, ArrayList<ConnectionItem> arrayList, String type) {
        this.connectionFinished = connectionFinished;
        this.arrayList = arrayList;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (arrayList.size() > 0) {
            // Keys and values are URI-encoded, and a null value becomes the text "null" through
            // String.valueOf. For items a=1 and b="x y", the query is a=1&b=x%20y.
            parameter = Uri.encode(arrayList.get(0).getKey()) + "=" + Uri.encode(String.valueOf(arrayList.get(0).getValue()));
        }
        for (int i = 1; i < arrayList.size(); i++) {
            parameter = parameter + "&" + Uri.encode(arrayList.get(i).getKey()) + "=" + Uri.encode(String.valueOf(arrayList.get(i).getValue()));
        }
    }

    @Override
    protected void onPostExecute(Resp s) {
        super.onPostExecute(s);
        connectionFinished.finished(s);
    }

    @Override
    protected Resp doInBackground(String... data) {

        try {
            // An empty item list still appends "?", so the URL ends in "?".
            String url = data[0] + "?" + parameter;
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Only a 200 reads the body, and its lines are joined with no line breaks.
            if (con.getResponseCode() == 200) {
                InputStream responseStream = con.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(responseStream));
                String line;
                StringBuilder responseStrBuilder = new StringBuilder();
                while ((line = br.readLine()) != null)
                    responseStrBuilder.append(line);
                br.close();
                return new Resp(con.getResponseCode(), responseStrBuilder.toString(), type);
            }
            // Any other status comes back with no data.
            return new Resp(con.getResponseCode(), null, type);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; code 0 marks that no status was read.
        return new Resp(0, null, type);
    }
}
