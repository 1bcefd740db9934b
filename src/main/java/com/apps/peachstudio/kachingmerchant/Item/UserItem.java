/*
 * Holds one user entry as five strings (name, decr, image, tags, cost) set by the constructor and
 * read through getters; no method here changes them afterwards.
 */
package com.apps.peachstudio.kachingmerchant.Item;

public class UserItem {

    String name,decr,image,tags,cost;
    public UserItem(String name,String decr,String image,String tags,String cost){
        this.name=name;
        this.decr=decr;
        this.image=image;
        this.tags=tags;
        this.cost=cost;
    }

    public String getName() {
        return name;
    }

    public String getDecr() {
        return decr;
    }

    public String getImage() {
        return image;
    }

    public String getTags() {
        return tags;
    }

    public String getCost() {
        return cost;
    }
}
