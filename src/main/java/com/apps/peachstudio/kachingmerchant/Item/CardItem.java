/*
 * Holds one card record as strings set by the constructor; status alone can change later, through
 * setStatus, and getBool reads it as a yes/no flag.
 */
package com.apps.peachstudio.kachingmerchant.Item;

public class CardItem {

    String id, title, descr, image, startdate, enddate, status,updatedate;

    /**
     * Arguments arrive in a different order from the field list: status comes before the start,
     * end and update dates.
     */
    public CardItem(String id, String title, String descr, String status, String startdate, String enddate,String updatedate) {
        this.id = id;
        this.title = title;
        this.startdate = startdate;
        this.updatedate = updatedate;
        this.enddate = enddate;
        this.status = status;
        this.descr = descr;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    /**
     * True only when status is exactly "1"; any other value gives false, and a null status throws
     * NullPointerException.
     */
    public Boolean getBool() {
        if (status.equals("1") ){
            return true;
        }else {
            return false;
        }
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescr() {
        return descr;
    }
}
