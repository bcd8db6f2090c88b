/*
 * Holds a pair of optional integer bounds from JSON, defaulting to 0 and Int.MAX_VALUE, and
 * parcels each bound as a presence flag followed by its value.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValueMaxMin(
    @SerializedName("minVal") val minVal: Int? = 0,
    @SerializedName("maxVal") val maxVal: Int? = Int.MAX_VALUE
): Parcelable {
    /**
     * Reads minVal and then maxVal, in the write order. For minVal 5 and a null maxVal, the parcel
     * holds 1, 5, 0, which gives ValueMaxMin(5, null) rather than the Int.MAX_VALUE default.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable ints are written as a presence flag followed by the value
        if (minVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(minVal)
        } else {
            parcel.writeInt(0)
        }
        if (maxVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(maxVal)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValueMaxMin> {
        override fun createFromParcel(parcel: Parcel): ValueMaxMin {
            return ValueMaxMin(parcel)
        }

        override fun newArray(size: Int): Array<ValueMaxMin?> {
            return arrayOfNulls(size)
        }
    }

}
