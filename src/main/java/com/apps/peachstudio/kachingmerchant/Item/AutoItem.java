/*
 * Holds an id and the title that the auto-complete adapter shows and filters on; both are fixed at
 * construction.
 */
package com.apps.peachstudio.kachingmerchant.Item;

public class AutoItem {
    String id, title;

    public AutoItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
