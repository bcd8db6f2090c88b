/*
 * Carries one map point with a marker string, coordinates, a label and two integer codes, read
 * from JSON through Gson and passed between Android components as a Parcelable. The other models
 * let @Parcelize generate this, but here writeToParcel and the nested creator do it by hand and
 * must agree on field order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MapMarker(
    @SerializedName("marker")
    val marker: String,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("label")
    val label: String,
    @SerializedName("intensity")
    val intensity: Int,
    @SerializedName("status")
    val status: Int
) : Parcelable {
    constructor() : this("", 0.0, 0.0, "", 0, 0)

    /**
     * Prints the prefix Pino rather than MapMarker, so log lines show that word.
     */
    override fun toString(): String =
        "Pino(marker=$marker, longitude=$longitude, latitude=$latitude, label=$label, intensity=$intensity, status=$status)"

    /**
     * Writes marker, longitude, latitude, label, intensity, then status, and createFromParcel
     * reads them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(this.marker)
        parcel.writeDouble(this.longitude)
        parcel.writeDouble(this.latitude)
        parcel.writeString(this.label)
        parcel.writeInt(this.intensity)
        parcel.writeInt(this.status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapMarker> = MapMarkerCreator()

        class MapMarkerCreator : Parcelable.Creator<MapMarker> {
            override fun createFromParcel(parcel: Parcel): MapMarker {
                // Both strings are written non-null, so the !! only throws on a malformed Parcel.
                val marker = parcel.readString()!!
                val longitude = parcel.readDouble()
                val latitude = parcel.readDouble()
                val label = parcel.readString()!!
                val intensity = parcel.readInt()
                val status = parcel.readInt()

                return MapMarker(marker = marker, longitude = longitude, latitude = latitude, label = label, intensity = intensity, status = status)
            }

            override fun newArray(p0: Int): Array<MapMarker?> {
                return arrayOfNulls(p0)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
