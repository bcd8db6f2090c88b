/*
 * Holds one map layer of markers with its display flags. It is built from JSON through the Gson
 * field names and passed between Android components as a Parcel. writeToParcel and the Parcel
 * constructor share one field order, so a field that is added, removed or moved must be changed in
 * both in step, or every later read lands on the wrong bytes.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Bike(
    @SerializedName("show")
    val show: Boolean? = false,
    @SerializedName("nameFilter")
    val nameFilter: String? = "",
    @SerializedName("markers")
    val markers: ArrayList<MapMarker>? = arrayListOf(),
    @SerializedName("icon")
    val icon: String? = "",
    @SerializedName("kml")
    val kml: String? = "",
    @SerializedName("activated")
    val activated: Boolean? = false,
    @SerializedName("status")
    val status: Boolean? = false
) : Parcelable {
    /**
     * Reads the fields back in the order writeToParcel wrote them. Each nullable Boolean starts
     * with a presence int, so a leading 0 gives null and the value read is skipped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let {
            // The size int follows the presence flag and sets how many MapMarker records are read,
            // one after another, through MapMarker's creator.
            val size = parcel.readInt()
            ArrayList<MapMarker>(size).apply {
                repeat(size) {
                    add(MapMarker.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // show = true writes 1 then 1, false writes 1 then 0, and null writes only 0, which the
        // constructor reads back as null.
        if (show != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (show) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nameFilter)
        // Markers are written as the flag, then the count, then each marker's own parcel data,
        // which is the sequence the constructor expects.
        if (markers != null) {
            parcel.writeInt(1)
            parcel.writeInt(markers.size)
            markers.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(icon)
        parcel.writeString(kml)
        if (activated != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (activated) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (status) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Bike> {
        override fun createFromParcel(parcel: Parcel): Bike {
            return Bike(parcel)
        }

        override fun newArray(size: Int): Array<Bike?> {
            return arrayOfNulls(size)
        }
    }
}
