// Stands in for the Google-Directions-Android routing library (com.directions.route), which is not
// served, under its obfuscated names: x.c.a.a = AbstractRouting (a_2 = TravelMode), x.c.a.f =
// RoutingListener (a = onRoutingFailure, b = onRoutingStart, c = onRoutingCancelled,
// d = onRoutingSuccess), x.c.a.d = RouteException, x.c.a.c = Route (a = points). The Directions web
// service is not reachable here, so Routing computes the route itself: the straight polyline through
// the waypoints, in order.
package x.c.a

import com.google.android.gms.maps.model.LatLng

abstract class a {
    enum class a_2(val value: String) { BIKING("bicycling"), DRIVING("driving"), WALKING("walking"), TRANSIT("transit") }
}

interface f {
    fun a(e: d)
    fun b()
    fun c()
    fun d(route: ArrayList<c>, shortestRouteIndex: Int)
}

class d(message: String) : Exception(message)

class c(@JvmField val a: List<LatLng>)

class Routing private constructor(val travelMode: a.a_2, private val listener: f?, private val waypoints: List<LatLng>) : a() {

    class Builder {
        private var travelMode = a_2.DRIVING
        private var listener: f? = null
        private val waypoints = ArrayList<LatLng>()

        fun travelMode(travelMode: a_2) = apply { this.travelMode = travelMode }
        fun withListener(listener: f) = apply { this.listener = listener }
        fun waypoints(vararg points: LatLng) = apply { waypoints.addAll(points) }
        fun waypoints(points: List<LatLng>) = apply { waypoints.addAll(points) }
        fun build() = Routing(travelMode, listener, waypoints.toList())
    }

    fun execute() {
        val listener = listener ?: return
        listener.b()
        if (waypoints.size < 2) {
            listener.a(d("A route needs at least two waypoints"))
        } else {
            listener.d(arrayListOf(c(waypoints)), 0)
        }
    }
}
