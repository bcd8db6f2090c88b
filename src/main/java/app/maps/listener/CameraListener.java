package app.maps.listener;

import com.google.android.gms.maps.model.LatLngBounds;

import x.e.a.c.j.j.m;

public interface CameraListener {
    void onBoundsChanged(m reason, LatLngBounds latLngBounds);
    void onCameraStopped();
    void onCameraMoved();
}
