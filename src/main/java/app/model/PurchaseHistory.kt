/*
 * Holds one purchase-history record from JSON, and every field is read-only except stationName.
 * writeToParcel writes eleven strings and one int, and CREATOR reads them back by position in the
 * same order, with id as the only int in eighth place. stationName sits outside the primary
 * constructor, so a parcelled copy comes back with the empty default. It is also left out of the
 * data class's equals, hashCode and copy.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PurchaseHistory(
    @SerializedName("date")
    val date: String? = "",
    @SerializedName("paymentOption")
    val paymentOption: String? = "",
    @SerializedName("price")
    val price: String? = "",
    @SerializedName("schedule")
    val schedule: String? = "",
    @SerializedName("creditCard")
    val creditCard: String? = "",
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("czad")
    val czad: String? = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("description")
    val description: String? = "",
    @SerializedName("time")
    val time: String? = "",
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("tab")
    val tab: String? = ""
): Parcelable {
    /** The station of a bike-pass purchase, used to filter the list; not carried in the parcel. */
    @SerializedName("stationName")
    var stationName: String = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(paymentOption)
        parcel.writeString(price)
        parcel.writeString(schedule)
        parcel.writeString(creditCard)
        parcel.writeString(type)
        parcel.writeString(czad)
        // id is written as a plain int with no presence flag because it cannot be null. Moving
        // this line would misalign every read after it in CREATOR.
        parcel.writeInt(id)
        parcel.writeString(description)
        parcel.writeString(time)
        parcel.writeString(code)
        parcel.writeString(tab)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // toString is overridden and lists only the constructor fields, so stationName does not
        // appear.
        return "PurchaseHistory(date=$date, paymentOption=$paymentOption, price=$price, schedule=$schedule, " +
            "finalCard=$creditCard, type=$type, czad=$czad, id=$id, description=$description, time=$time, " +
            "code=$code, tab=$tab)"
    }

    companion object CREATOR : Parcelable.Creator<PurchaseHistory> {
        override fun createFromParcel(parcel: Parcel): PurchaseHistory {
            // Arguments are evaluated in order, so each read here matches one write above.
            // Nullable string fields can come back null.
            return PurchaseHistory(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PurchaseHistory?> {
            return arrayOfNulls(size)
        }
    }
}
