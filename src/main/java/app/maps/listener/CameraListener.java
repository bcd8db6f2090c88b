/*
 * Callbacks for map camera events: bounds changes with polyline options, the camera stopping and
 * the camera moving.
 */
package app.maps.listener;

import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.model.PolylineOptions;

public interface CameraListener {
    void onBoundsChanged(PolylineOptions reason, LatLngBounds latLngBounds);
    void onCameraStopped();
    void onCameraMoved();
}
