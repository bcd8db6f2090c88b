/*
 * Each property reads the map entry stored under that property's name, so a missing key throws
 * when the property is accessed.
 */
package app.vehicle.api

class JourneyDetailsQuery(val map: Map<String, String>) {
    val jorneyToken by map
    val userToken by map
    val globalid by map
}
