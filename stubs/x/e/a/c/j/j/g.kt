// Stands in for Google Play services maps model classes under obfuscated names: x.e.a.c.j.j.g = Marker
// (field a = its delegate, s1 = getPosition, read as e = latitude, f = longitude),
// x.e.a.c.j.j.o = StreetViewPanoramaOrientation (e = tilt, f = bearing),
// x.e.a.c.j.j.n = RuntimeRemoteException (the same class).
package x.e.a.c.j.j

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.RuntimeRemoteException

typealias n = RuntimeRemoteException

class g(marker: Marker) {
    @JvmField val a = Delegate(marker)

    class Delegate(private val marker: Marker) {
        fun s1() = Position(marker.position.latitude, marker.position.longitude)
    }

    class Position(@JvmField val e: Double, @JvmField val f: Double)
}

class o(@JvmField val e: Float, @JvmField val f: Float)
