/*
 * One form field of a request: HttpPostRequest URL-encodes key and value into the body; type is
 * kept but never read there.
 */
package com.apps.peachstudio.kachingmerchant.Item;

public class ConnectionItem {
    String key, value, type;

    public ConnectionItem(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
