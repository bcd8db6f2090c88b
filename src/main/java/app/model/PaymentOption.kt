/*
 * A Gson-mapped payment method (token, type, titles, rate options, card flags and accepted card
 * names) that can be passed through a Parcel. The write and read sides mirror each other field by
 * field. Nested RatesOption objects are written inline after a presence flag and a count, and
 * nullable Booleans after a presence flag.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaymentOption(
    @SerializedName(value = "token") val token: String?,
    @SerializedName(value = "type") val type: String?,
    @SerializedName(value = "title") val title: String?,
    @SerializedName(value = "ratesOption") val ratesOption: List<RatesOption>?,
    @SerializedName(value = "isCard") val isCard: Boolean,
    @SerializedName(value = "icon") val icon: String?,
    @SerializedName(value = "help") val help: String?,
    @SerializedName(value = "description") var description: String?,
    @SerializedName(value = "defaultOption") val defaultOption: Boolean?,
    @SerializedName(value = "isLastUseCreditCard") val isLastUseCreditCard: Boolean?,
    @SerializedName(value = "CardsAccepted") val CardsAccepted: List<String>?

) : Parcelable {
    /**
     * Empty option: every field null except isCard, which is false because it is non-nullable.
     */
    constructor() : this(
        null,
        null,
        null,
        null,
        false,
        null,
        null,
        null,
        null,
        null,
        null
    )

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // Presence flag, then item count, then the items themselves
        if (parcel.readInt() != 0) {
            // Reads the count written by writeToParcel, then exactly that many RatesOption
            // entries, counting down to zero.
            var count = parcel.readInt()
            val list = ArrayList<RatesOption>(count)
            while (count != 0) {
                list.add(RatesOption.createFromParcel(parcel))
                count--
            }
            list
        } else {
            null
        },
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(type)
        parcel.writeString(title)
        // Layout for two rates is 1, 2, then both items. A null list writes only 0, and an empty
        // list writes 1, 0.
        parcel.writeInt(if (ratesOption != null) 1 else 0)
        ratesOption?.let {
            parcel.writeInt(it.size)
            it.forEach { ratesOption ->
                ratesOption.writeToParcel(parcel, 0)
            }
        }
        parcel.writeInt(if (isCard) 1 else 0)
        parcel.writeString(icon)
        parcel.writeString(help)
        parcel.writeString(description)
        // Nullable Booleans use a presence int plus a value int, so null and false stay distinct
        // after the round trip.
        parcel.writeInt(if (defaultOption != null) 1 else 0)
        defaultOption?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeInt(if (isLastUseCreditCard != null) 1 else 0)
        isLastUseCreditCard?.let { parcel.writeInt(if (it) 1 else 0) }
        // writeStringList stores null as a length of -1, which createStringArrayList turns back
        // into null.
        parcel.writeStringList(CardsAccepted)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentOption> {
        override fun createFromParcel(parcel: Parcel): PaymentOption {
            return PaymentOption(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOption?> {
            return arrayOfNulls(size)
        }
    }
}
