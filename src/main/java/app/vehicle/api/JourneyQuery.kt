/*
 * Properties are read by name from the given map when accessed, and a key that is absent throws at
 * that moment.
 */
package app.vehicle.api

class JourneyQuery(val map: Map<String, String>) {
    val jorneyToken by map
    val userToken by map
    val globalid by map
}
