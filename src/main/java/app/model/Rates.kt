package app.model

import com.google.gson.annotations.SerializedName

/**
 * The rate lists of the project: parking rates (filtered by vehicle type) and bike-pass rates.
 */
class Rates {
    @SerializedName("zaeRates")
    var zaeRates: ArrayList<Rate>? = ArrayList()

    @SerializedName("bikeRates")
    var bikeRates: ArrayList<Rate>? = ArrayList()
}
