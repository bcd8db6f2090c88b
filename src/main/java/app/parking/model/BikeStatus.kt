/*
 * Bike states, each with a code string equal to its own name, which can be carried in Android
 * Parcels.
 */
package app.parking.model

import android.os.Parcel
import android.os.Parcelable

 enum class BikeStatus(val code: String) : Parcelable {
    AVAILABLE("AVAILABLE"),
    TRIP("TRIP"),
    RESERVED("RESERVED"),
    RESERVED_CANCEL("RESERVED_CANCEL"),
    DEVOLUTION("DEVOLUTION"),
    PROBLEMS_LIST("PROBLEMS_LIST"),
    BLOCKED("BLOCKED");


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant's name, which createFromParcel turns back into a constant with
        // valueOf; a missing or unknown name makes the read throw.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<BikeStatus> {
        override fun createFromParcel(parcel: Parcel): BikeStatus {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BikeStatus?> {
            return arrayOfNulls(size)
        }
    }
}
