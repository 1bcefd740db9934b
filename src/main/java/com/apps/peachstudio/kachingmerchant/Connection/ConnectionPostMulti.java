/*
 * Sends a multipart POST in the background and hands the result to a ConnectionFinished callback
 * on the main thread. Each ConnectionItem becomes a form field. When its type is "photo", it
 * becomes a file part read from the path stored in its value. Clienthttp builds and sends the
 * body, and its response becomes the Resp.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

import android.os.AsyncTask;
import android.util.Log;

import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ConnectionPostMulti extends AsyncTask<String, Object, Resp> {
    ConnectionFinished finished;
    HttpURLConnection con;
    String url;
    ArrayList<ConnectionItem> items;
    String type;

    public ConnectionPostMulti(ConnectionFinished finished, ArrayList<ConnectionItem> items, String type) {
        this.finished = finished;
        this.type = type;
        this.items = items;
    }

    @Override
    protected void onPostExecute(Resp s) {
        super.onPostExecute(s);
        finished.finished(s);
    }

    @Override
    protected Resp doInBackground(String... data) {
        // Code 0 with no data is what the callback receives if any step throws.
        Resp response = new Resp(0, null, type);
        Clienthttp client = new Clienthttp(data[0], type);
        // try to connect
        try {
            client.connectForMultipart();
            for (int i = 0; i < items.size(); i++) {
                // Items with a null or empty value are left out of the body entirely.
                if (items.get(i).getValue() == null || items.get(i).getValue().length() == 0)
                    continue;
                if (items.get(i).getType().equals("photo")) {
                    Log.d("sss", "data" + items.get(i).getValue());
                    File f = new File(items.get(i).getValue());
                    // The buffer is sized to the file length, so the whole file is held in memory
                    // before it is added.
                    byte[] filedata = new byte[(int) f.length()];
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(f);
                        is.read(filedata);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrowing sends a read failure to the outer catch, so finishMultipart
                        // is never called and the default Resp is returned.
                        throw e;
                    }
                    client.addFilePart(items.get(i).getKey(), f.getName(), filedata);
                } else
                    client.addFormPart(items.get(i).getKey(), items.get(i).getValue());
            }
            client.finishMultipart();
            response = client.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static interface Finished {
        void RegisterFinished(String s);
    }
}
