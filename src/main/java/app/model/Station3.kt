/*
 * Holds one group of map markers (show flag, filter name, markers, icon, activated flag) and
 * copies it through a Parcel. Nullable Booleans go as a presence int, then 0 or 1. Markers go as a
 * count followed by each marker's own fields. createFromParcel must read in the same order
 * writeToParcel writes.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Station3(
    @SerializedName("show")
    val show: Boolean? = false,

    @SerializedName("nameFilter")
    val nameFilter: String? = "",

    @SerializedName("markers")
    val markers: ArrayList<MapMarker> = ArrayList(),

    @SerializedName("icon")
    val icon: String? = "",

    @SerializedName("activated")
    val activated: Boolean? = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (show != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (show) 1 else 0)
        } else
            parcel.writeInt(0)

        parcel.writeString(nameFilter)

        // The count comes first so that the reader knows how many marker blocks follow. An empty
        // list writes only 0.
        parcel.writeInt(markers.size)
        for (marker in markers) {
            marker.writeToParcel(parcel, 0)
        }

        parcel.writeString(icon)

        if (activated != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (activated) 1 else 0)
        } else
            parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<Station3> {
        override fun createFromParcel(`in`: Parcel): Station3 {
            // A flag of 0 gives null without reading a second int. True travels as 1,1 and null as
            // a single 0.
            val show = if (`in`.readInt() != 0) `in`.readInt() != 0 else null //show
            val nameFilter = `in`.readString() //nameFilter
            //markers: size, then the items without per-item flags
            var size = `in`.readInt()
            val markers = ArrayList<MapMarker>(size)
            // Reads exactly size markers. For example, a count of 2 reads two MapMarker blocks,
            // and the icon string comes right after them.
            while (size != 0) {
                markers.add(MapMarker.CREATOR.createFromParcel(`in`))
                size--
            }
            val icon = `in`.readString() //icon
            val activated = if (`in`.readInt() != 0) `in`.readInt() != 0 else null //activated
            return Station3(show, nameFilter, markers, icon, activated)
        }

        override fun newArray(size: Int): Array<Station3?> {
            return arrayOfNulls(size)
        }
    }
}
