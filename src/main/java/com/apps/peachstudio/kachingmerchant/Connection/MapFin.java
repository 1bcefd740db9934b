package com.apps.peachstudio.kachingmerchant.Connection;

public interface MapFin{
    void addressfetchcomplete(Double aDouble, Double aDouble2);
}
