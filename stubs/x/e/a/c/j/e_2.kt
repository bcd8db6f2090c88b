// Stands in for Google Play services maps under obfuscated names: x.e.a.c.j.e_2 =
// OnStreetViewPanoramaReadyCallback (b0 = onStreetViewPanoramaReady), x.e.a.c.j.g = StreetViewPanorama
// with its delegate a_4 (d0 = setPosition, p0 = getPanoramaCamera, C = animateTo; L, Y, v0 and g0 are
// the four gesture/label switches, which the caller all turns on). Hands on to the served classes.
package x.e.a.c.j

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.StreetViewPanoramaCamera

interface e_2 : OnStreetViewPanoramaReadyCallback {
    fun b0(streetViewPanorama: g)
    override fun onStreetViewPanoramaReady(panorama: StreetViewPanorama) = b0(g(panorama))
}

class g(panorama: StreetViewPanorama) {
    @JvmField val a_4 = Delegate(panorama)

    class Delegate(private val panorama: StreetViewPanorama) {
        fun d0(position: LatLng) = panorama.setPosition(position)
        fun L(enabled: Boolean) = panorama.setStreetNamesEnabled(enabled)
        fun Y(enabled: Boolean) = panorama.setUserNavigationEnabled(enabled)
        fun v0(enabled: Boolean) = panorama.setZoomGesturesEnabled(enabled)
        fun g0(enabled: Boolean) = panorama.setPanningGesturesEnabled(enabled)
        fun p0() = Camera(panorama.panoramaCamera.zoom)
        fun C(camera: StreetViewPanoramaCamera, duration: Int) = panorama.animateTo(camera, duration.toLong())
    }

    /** The camera as read back: e = zoom. */
    class Camera(@JvmField val e: Float)
}
