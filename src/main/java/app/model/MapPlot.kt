/*
 * Wraps one Plot for Gson and Parcel transport, writing it as a presence int followed by Plot's
 * own parcel data.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MapPlot(
    @SerializedName("plot")
    val plot: Plot? = Plot()
) : Parcelable {
    /**
     * A leading 0 means the plot was null when written, so null is kept instead of the default
     * Plot().
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { kotlinx.parcelize.parcelableCreator<Plot>().createFromParcel(parcel) }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (plot != null) {
            parcel.writeInt(1)
            plot.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MapPlot> {
        override fun createFromParcel(parcel: Parcel): MapPlot {
            return MapPlot(parcel)
        }

        override fun newArray(size: Int): Array<MapPlot?> {
            return arrayOfNulls(size)
        }
    }
}
