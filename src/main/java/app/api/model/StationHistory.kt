/*
 * Holds the station usage-history reply, made of footer text and rides, and can be put in a
 * Parcel; parceling writes only a marker int, so a recreated object has a fresh, empty payload.
 */
package app.api.model

import android.os.Parcel
import android.os.Parcelable
import app.model.Ride
import com.google.gson.annotations.SerializedName

class StationHistory() : Parcelable {
    @SerializedName("StationHistoryResponse")
    var response = StationHistoryResponse()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class StationHistoryCreator : Parcelable.Creator<StationHistory> {

        override fun createFromParcel(source: Parcel): StationHistory? {
            // A zero marker yields null; any other value yields a new StationHistory, and
            // writeToParcel writes 1.
            return if (source.readInt() != 0) StationHistory() else null
        }

        override fun newArray(size: Int): Array<StationHistory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when reading a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StationHistory> = StationHistoryCreator()
    }

    inner class StationHistoryResponse : ApiResponse2() {
        @SerializedName("footerText")
        var footer = ""

        @SerializedName("usageHistory")
        var usageHistory = ArrayList<Ride>()
    }
}
