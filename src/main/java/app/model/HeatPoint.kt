/*
 * Carries one point with a marker, longitude, latitude and intensity, which Gson parses and which
 * can be sent through a Parcel. Each nullable Double is written as an int flag followed by the
 * value only when it is present, and createFromParcel reads the same flag-then-value pattern in
 * the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class HeatPoint(
    @SerializedName("marker")
    val marker: String? = null,

    @SerializedName("longitude")
    val longitude: Double? = 0.0,

    @SerializedName("latitude")
    val latitude: Double? = 0.0,

    @SerializedName("intensity")
    val intensity: Double? = 0.0
) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(marker)

        //longitude
        if(longitude != null) {
            // A flag of 1 means a double follows and 0 means null with nothing after it. For
            // example, a null longitude takes one 4-byte int instead of 12 bytes.
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else
            parcel.writeInt(0)

        //latitude
        if(latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else
            parcel.writeInt(0)

        //intensity
        if(intensity != null) {
            parcel.writeInt(1)
            parcel.writeDouble(intensity)
        } else
            parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<HeatPoint>{
        override fun createFromParcel(`in`: Parcel): HeatPoint {
            // The constructor defaults of 0.0 do not apply on this path: a 0 flag gives null, not
            // 0.0.
            return HeatPoint(
                `in`.readString(), //marker
                if(`in`.readInt() != 0) `in`.readDouble() else null, //longitude
                if(`in`.readInt() != 0) `in`.readDouble() else null, //latitude
                if(`in`.readInt() != 0) `in`.readDouble() else null //intensity
            )
        }

        override fun newArray(size: Int): Array<HeatPoint?> {
            return arrayOfNulls(size)
        }
    }

}
