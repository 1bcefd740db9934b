/*
 * Carries one request's HTTP status code, response body and caller's tag; code 0 with null data
 * means no status arrived.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

public class Resp{
    int response;
    String data;
    String type;

    public String getType() {
        return type;
    }

    public Resp(int response, String data, String type) {
        this.response = response;
        this.type = type;
        this.data = data;
    }

    public int getResponse() {
        return response;
    }

    public String getData() {
        return data;
    }
}
