/*
 * Wraps the vehicle reply, which holds a vehicle list and untyped agents.
 */
package app.api.model

import app.model.Vehicle
import com.google.gson.annotations.SerializedName

class VehicleResponseHolder {
    /**
     * As a val, the payload can't be swapped from Kotlin code, though its lists can still be
     * changed.
     */
    @SerializedName("vechicleResponse")
    val response = VehicleResponse()

    inner class VehicleResponse : ApiResponse2() {
        @SerializedName("vehicles")
        var vehicles = ArrayList<Vehicle>()

        @SerializedName("agents")
        var agents = ArrayList<Any>()
    }
}
