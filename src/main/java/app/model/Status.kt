/*
 * Describes a status for a station and bike (position, timer, type and code) that Gson fills from
 * JSON and that travels as a Parcelable. StatusCreator reads the ten values in the order
 * writeToParcel wrote them, which is also the constructor's parameter order. This works because
 * Kotlin evaluates the arguments left to right.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("bikeNumber") var bikeNumber: Long = 0,
    @SerializedName("isIncreasing") var isIncreasing: Boolean = false,
    @SerializedName("position") var position: Long = 0,
    @SerializedName("stationId") var stationId: Long = 0,
    @SerializedName("stationName") var stationName: String? = "",
    @SerializedName("timer") var timer: Long = 0,
    @SerializedName("type") var type: String = "",
    @JvmField @SerializedName("code") var code: String = "",
    @SerializedName("timeLeft") var timeLeft: Long = 0,
    @SerializedName("showTimer") var showTimer: Boolean = false
) : Parcelable {
    /** The position, under the name the pass screen sends it. */
    val positionNumber get() = position

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Status> = StatusCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(this.bikeNumber)
        // Booleans go out as 1 or 0, as isIncreasing does here and showTimer does last.
        parcel.writeInt((if (this.isIncreasing) 1 else 0))
        parcel.writeLong(this.position)
        parcel.writeLong(this.stationId)
        // stationName may be null; writeString and readString keep that null.
        parcel.writeString(this.stationName)
        parcel.writeLong(this.timer)
        parcel.writeString(this.type)
        parcel.writeString(this.code)
        parcel.writeLong(this.timeLeft)
        parcel.writeInt(if (this.showTimer) 1 else 0)
    }

    internal class StatusCreator : Parcelable.Creator<Status> {
        /**
         * type and code are non-null Strings, so writeToParcel never writes null for them and the
         * !! reads hold for parcels it produced; a null in either place would throw
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Status {
            return Status(
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Status?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The status of a ticket or station: the same object as Status.
 */
typealias Status2 = Status
