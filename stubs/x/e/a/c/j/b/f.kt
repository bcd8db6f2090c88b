// Stands in for Google Play services' GoogleMap.OnInfoWindowClickListener under its obfuscated name
// x.e.a.c.j.b.f (b = onInfoWindowClick).
package x.e.a.c.j.b

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

interface f : GoogleMap.OnInfoWindowClickListener {
    fun b(marker: x.e.a.c.j.j.g)
    override fun onInfoWindowClick(marker: Marker) = b(x.e.a.c.j.j.g(marker))
}
