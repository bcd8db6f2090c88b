/*
 * Reads tickets and vehicles from a payload under the releaseResponse key, the same key
 * ReleaseResponseHolder uses; data returns the same object as response.
 */
package app.api.model

import app.model.Ticket
import app.model.Vehicle
import com.google.gson.annotations.SerializedName

class TicketsVehiclesResponseHolder {
    @SerializedName("releaseResponse")
    var response = TicketsVehiclesResponse()

    /** The same object as response. */
    val data: TicketsVehiclesResponse
        get() = response

    inner class TicketsVehiclesResponse : ApiResponse2() {
        @SerializedName("tickets")
        var tickets = ArrayList<Ticket>()

        @SerializedName("vehicles")
        var vehicles = ArrayList<Vehicle>()
    }
}
