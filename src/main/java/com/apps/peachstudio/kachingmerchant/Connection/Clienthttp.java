package com.apps.peachstudio.kachingmerchant.Connection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Clienthttp {
    private static final String boundary = "----MerchantBoundary" + System.currentTimeMillis();
    private static final String crlf = "\r\n";
    String url, type;
    HttpURLConnection con;
    OutputStream os;

    public Clienthttp(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        os.write(("--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + paramName + "\"" + crlf + crlf
                + value + crlf).getBytes("UTF-8"));
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        os.write(("--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\""
                + fileName + "\"" + crlf + "Content-Type: application/octet-stream" + crlf + crlf).getBytes("UTF-8"));
        os.write(data);
        os.write(crlf.getBytes("UTF-8"));
    }

    public void finishMultipart() throws IOException {
        os.write(("--" + boundary + "--" + crlf).getBytes("UTF-8"));
        os.close();
    }

    public Resp getResponse() throws IOException {
        return new Resp(con.getResponseCode(), HttpPostRequest.read(con), type);
    }
}
