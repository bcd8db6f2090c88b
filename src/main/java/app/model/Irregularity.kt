/*
 * Carries an irregularity result (a flag, three strings and a vehicle list) that Gson fills from
 * JSON keys and that Android passes between components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must follow the same field order: the flag block, valueString,
 * totalQuantity, irregularityToken, then the vehicle block. The vehicle block's entries are
 * written and read by Vehicle's own parcel code.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Irregularity(
    @SerializedName("hasIrregularity") var hasIrregularity: Boolean? = false,
    @SerializedName("valueString") var valueString: String? = "",
    @SerializedName("TotalQuantity") var totalQuantity: String? = "",
    @SerializedName("irregularityToken") var irregularityToken: String? = "",
    @SerializedName("vehicles") var vehicles: ArrayList<Vehicle>? = arrayListOf()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Irregularity> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Presence flag followed by the boolean value
            if (hasIrregularity != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (hasIrregularity!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
        parcel.writeString(this.valueString)
        parcel.writeString(this.totalQuantity)
        parcel.writeString(this.irregularityToken)
        // The layout is a single 0 for a null list, or 1, the count and each vehicle in list
        // order; an empty list gives 1, 0.
        if (vehicles != null) {
            parcel.writeInt(1)
            parcel.writeInt((vehicles)!!.size)
            vehicles!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

    internal class Creator : Parcelable.Creator<Irregularity> {

        override fun createFromParcel(parcel: Parcel): Irregularity {
            var hasIrregularity:Boolean? = null
            var vehiclesList : ArrayList<Vehicle>? = null
            // The first int tells whether a boolean follows, so a null flag survives the round
            // trip as null.
            if (parcel.readInt() != 0) {
                hasIrregularity = parcel.readInt() != 0
            }
            val valueString = parcel.readString()
            val totalQuantity = parcel.readString()
            val irregularityToken = parcel.readString()
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                vehiclesList = ArrayList(size)
                // The loop runs size times; for example, size 3 gives i = 3, 2, 1, so three
                // vehicles are read in the order they were written.
                for (i in size downTo 1)
                    vehiclesList!!.add(Vehicle.CREATOR.createFromParcel(parcel))

            }
            return Irregularity(
                hasIrregularity,
                valueString,
                totalQuantity,
                irregularityToken,
                vehiclesList
            )
        }

        override fun newArray(size: Int): Array<Irregularity?> {
            return arrayOfNulls(size)
        }
    }
}
