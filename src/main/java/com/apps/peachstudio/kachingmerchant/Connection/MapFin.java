/*
 * Callback receiving a latitude and longitude pair through addressfetchcomplete.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

public interface MapFin{
    void addressfetchcomplete(Double lat, Double lon);
}
