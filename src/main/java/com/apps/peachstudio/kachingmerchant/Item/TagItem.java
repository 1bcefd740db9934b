/*
 * A tag with its id and title and a selected flag, which is the only field that changes after
 * construction.
 */
package com.apps.peachstudio.kachingmerchant.Item;

public class TagItem {
    String id, title;
    /**
     * Boxed, so it can hold null as well as true or false.
     */
    Boolean selected;

    public TagItem(String id, String title, Boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
