/*
 * Car or bike as a Parcelable enum; the one-letter label is only a constructor argument and is not
 * stored.
 */
package app.parking.model

import android.os.Parcel
import android.os.Parcelable

 enum class ParkingVehicle(label:String): Parcelable {
    CAR("C"),
    BIKE("B");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the name is parceled, so the order of the constants does not affect what is read
        // back.
        parcel.writeString(name)
    }



    companion object CREATOR : Parcelable.Creator<ParkingVehicle> {
        override fun createFromParcel(parcel: Parcel): ParkingVehicle {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ParkingVehicle?> {
            return arrayOfNulls(size)
        }
    }

}
