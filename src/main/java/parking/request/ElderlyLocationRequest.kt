package parking.request

// Read-only view of the given fields, keyed by property name
class ElderlyLocationRequest(val params: Map<String, String>) {

    /**
     * Each getter throws NoSuchElementException if its exact key, such as globalid, is absent.
     */
    val elderlyCode: String by params
    val imei: String by params
    val userToken: String by params
    val globalid: String by params
    val latitude: String by params
    val longitude: String by params
}
