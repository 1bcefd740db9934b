/*
 * Sends key/value pairs as a form-encoded POST body on a background thread and hands the reply to
 * a ConnectionFinished callback on the main thread. doInBackground builds and writes the body,
 * then reads the status and body through read, which MapFetch also uses. Every outcome is wrapped
 * in a Resp tagged with the type given at construction, so one callback can tell several requests
 * apart.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

import android.os.AsyncTask;

import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpPostRequest extends AsyncTask<String, Object, Resp> {
    ConnectionFinished connectionFinished;
    /**
     * Only getKey and getValue of each item are read, and the fields go into the body in list
     * order.
     */
    ArrayList<ConnectionItem> arrayList;
    /**
     * Never sent to the server; it is copied into every Resp, on success and on failure.
     */
    String type;

    public HttpPostRequest(ConnectionFinished connectionFinished, ArrayList<ConnectionItem> arrayList, String type) {
        this.connectionFinished = connectionFinished;
        this.arrayList = arrayList;
        this.type = type;
    }

    @Override
    protected void onPostExecute(Resp s) {
        super.onPostExecute(s);
        // Also runs after a failed call, so the callback gets response 0 and null data rather than
        // nothing.
        connectionFinished.finished(s);
    }

    @Override
    protected Resp doInBackground(String... data) {
        try {
            StringBuilder parameter = new StringBuilder();
            for (int i = 0; i < arrayList.size(); i++) {
                // Pairs are joined with & and each key and value is URL-encoded on its own, so key
                // "a b" with value "x&y" becomes a+b=x%26y; an empty list sends an empty body.
                if (i > 0)
                    parameter.append("&");
                parameter.append(URLEncoder.encode(arrayList.get(i).getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(arrayList.get(i).getValue()), "UTF-8"));
            }
            // data[0] must be the full URL; any further arguments to execute are ignored.
            HttpURLConnection con = (HttpURLConnection) new URL(data[0]).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = con.getOutputStream();
            os.write(parameter.toString().getBytes("UTF-8"));
            os.close();
            // Arguments run left to right: getResponseCode sends the written body and waits for
            // the status before read fetches the reply body.
            return new Resp(con.getResponseCode(), read(con), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Resp(0, null, type);
    }

    // the body of an error reply too, which the callers read
    static String read(HttpURLConnection con) throws IOException {
        // Status 400 and above is read from the error stream, which can be null; then the body is
        // empty text.
        InputStream responseStream = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        if (responseStream == null)
            return "";
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
        String line;
        StringBuilder responseStrBuilder = new StringBuilder();
        // readLine drops the line breaks, so a reply spread over several lines comes back as one
        // line.
        while ((line = br.readLine()) != null)
            responseStrBuilder.append(line);
        br.close();
        return responseStrBuilder.toString();
    }
}
