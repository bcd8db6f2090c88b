/*
 * Rate carries one rate as Gson reads it, and its Parcelable methods let it travel between Android
 * components. writeToParcel and CREATOR must agree on both the count and the order of fields, so
 * adding, removing or moving a field means changing both lists together. code and obs only expose
 * rateId and help under the names other screens use.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A parking (zaeRates) or bike-pass (bikeRates) rate. The parcel holds the strings in declared
 * order, then the five flags.
 */
data class Rate(
    @SerializedName("rateToken") var rateToken: String? = "",
    @SerializedName("rateId") var rateId: String? = "",
    @SerializedName("id") var id: String? = "",
    @SerializedName("rateBlock") var rateBlock: String? = null,
    @SerializedName("title") var title: String? = "",
    @SerializedName("price") var price: String? = "",
    @SerializedName("description") var description: String? = "",
    @JvmField @SerializedName("help") var help: String? = "",
    @SerializedName("discountLabel") var discountLabel: String? = "",
    @SerializedName("totalLabel") var totalLabel: String? = "",
    @SerializedName("timeLabel") var timeLabel: String? = "",
    @SerializedName("creditPrice") var creditPrice: String? = "",
    @SerializedName("discountPrice") var discountPrice: String? = "",
    @SerializedName("totalPrice") var totalPrice: String? = "",
    @SerializedName("type") var type: String = "",
    @SerializedName("vehicleType") var vehicleType: String? = "",
    @SerializedName("tachado") var tachado: Boolean? = false,
    @SerializedName("hasDiscount") var hasDiscount: Boolean? = false,
    @SerializedName("defaultRate") var defaultRate: Boolean? = false,
    @SerializedName("isTransportationCard") var isTransportationCard: Boolean? = false,
    @SerializedName("childrenTicket") var childrenTicket: Boolean? = false
) : Parcelable {
    /** The rate id, under the name the parking screen compares with the plan's rate code. */
    val code get() = rateId

    /** The observation shown under a selected parking rate: its help text. */
    val obs get() = help

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Sixteen strings, matching Array(16) in createFromParcel; writeString keeps nulls, so a
        // null field reads back as null.
        listOf(rateToken, rateId, id, rateBlock, title, price, description, help, discountLabel,
                totalLabel, timeLabel, creditPrice, discountPrice, totalPrice, type, vehicleType)
                .forEach { parcel.writeString(it) }
        // writeValue tags each Boolean with its type, so a null flag reads back as null rather
        // than false.
        listOf(tachado, hasDiscount, defaultRate, isTransportationCard, childrenTicket).forEach { parcel.writeValue(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Rate> {
        override fun createFromParcel(parcel: Parcel): Rate {
            // These are read with the same count and order the writer used; a mismatch shifts
            // every later field and the Boolean reads then fail.
            val s = Array(16) { parcel.readString() }
            // A null class loader is enough here because only Boolean values were written.
            val b = Array(5) { parcel.readValue(null) as Boolean? }
            // type is the only non-null String parameter, so a null at index 14 becomes "" instead
            // of failing the constructor.
            return Rate(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11],
                    s[12], s[13], s[14] ?: "", s[15], b[0], b[1], b[2], b[3], b[4])
        }

        override fun newArray(size: Int): Array<Rate?> {
            return arrayOfNulls(size)
        }
    }
}
