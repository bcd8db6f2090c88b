/*
 * Ticket actions with string codes, Parcelable by constant name; value returns the same string as
 * code.
 */
package app.parking.model

import android.os.Parcel
import android.os.Parcelable

 enum class TicketAction(val code: String): Parcelable {
    EXTRA_PARKING_TYPE_ENUM("EXTRA_PARKING_TYPE_ENUM"),
    ATIVAR("A"),
    RENOVAR("R"),
    NOVO_TICKET("N");

    /** The code sent as parkingType. */
    val value: String
        get() = code


     override fun describeContents(): Int {
         return 0
     }

     override fun writeToParcel(parcel: Parcel, flags: Int) {
         // The name, not the code, is written, and createFromParcel reads it back through valueOf,
         // so a renamed constant cannot read older parcels.
         parcel.writeString(name)
     }

     companion object CREATOR : Parcelable.Creator<TicketAction> {
         override fun createFromParcel(parcel: Parcel): TicketAction {
             return valueOf(parcel.readString()!!)
         }

         override fun newArray(size: Int): Array<TicketAction?> {
             return arrayOfNulls(size)
         }
     }


}
