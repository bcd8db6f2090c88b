/*
 * Carries a position number and status, filled by Gson from matching JSON keys and passed between
 * Android components as a Parcelable.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("positionNumber") val positionNumber: Long? = 0,
    @SerializedName("status") val status: String? = ""
) : Parcelable {
    /**
     * Must read in writeToParcel's order: a flag int, then the long only if the flag is nonzero
     * (otherwise null), then status.
     */
    constructor(source: Parcel) : this(
        source.readInt().takeIf{ it != 0 }?.let{ 
            source.readLong()
        },
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The flag lets a null positionNumber survive the parcel round trip.
        if (positionNumber != null) {
            writeInt(1)
            writeLong(positionNumber)
        } else {
            writeInt(0)
        }
        writeString(status)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<app.model.Position> {
            override fun createFromParcel(source: Parcel): app.model.Position = Position(source)
            override fun newArray(size: Int): Array<app.model.Position?> = arrayOfNulls(size)
        }
    }
}
