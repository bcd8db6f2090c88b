/*
 * Vehicle description fields are delegated to the map by property name, so each one is looked up
 * when read and throws if its key is absent.
 */
package app.vehicle.api

class VehicleDetailsQuery(val map: Map<String, String>) {
    val plate by map
    val type by map
    val model by map
    val year by map
    val state by map
    val city by map
    val userToken by map
    val globalid by map
}
