/*
 * Maps a JSON reply whose one top-level key holds the active-vehicle payload: vehicles, tickets, a
 * map plot and heat points, next to the message and error fields from ApiResponse2.
 */
package app.api.model

import app.model.HeatPoint
import app.model.MapPlot
import app.model.Ticket
import app.model.Vehicle
import com.google.gson.annotations.SerializedName

class ActiveVehicleResponseHolder {
    @SerializedName("activedVechicleResponse")
    var response = ActiveVehicleResponse()

    inner class ActiveVehicleResponse : ApiResponse2() {
        @SerializedName("vehicles")
        var vehicles = ArrayList<Vehicle>()

        // Typed as Any, so Gson builds generic maps and lists for each element.
        @SerializedName("bikes")
        var bikes = ArrayList<Any>()

        @SerializedName("tickets")
        var tickets = ArrayList<Ticket>()

        @SerializedName("agents")
        var agents = ArrayList<Any>()

        @SerializedName("map")
        var map = MapPlot()

        @SerializedName("heatMap")
        var heatMap  = ArrayList<HeatPoint>()

    }
}
