// Stand-in for Google Play services' GoogleMap (the maps library is not served): a map that only keeps its camera
// and its listeners; it draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);

    public void moveCamera(CameraUpdate update) {
        position = update.position;
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    /**
     * The listener is ignored, so clicks never reach the app, unlike on a real map.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /**
     * The flag is ignored, while the real map throws without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
