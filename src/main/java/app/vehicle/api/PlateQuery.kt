/*
 * Plate lookup fields are read from the backing map under their property names, and an absent key
 * fails only when that property is read.
 */
package app.vehicle.api

class PlateQuery(val map: Map<String, String>) {
    val plate by map
    val vehicleToken by map
    val userToken by map
    val globalid by map
}
