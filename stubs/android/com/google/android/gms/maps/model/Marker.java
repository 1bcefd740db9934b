// Stand-in for Google Play services' maps Marker (the maps library is not served): the plain map draws no markers.
package com.google.android.gms.maps.model;

public class Marker {
}
