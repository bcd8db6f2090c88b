/*
 * Holds one saved payment card from JSON and parcels it in a fixed order: isCorporative, number,
 * defaultCard, cardtoken, brand, image. Both nullable Booleans use the same flag scheme. The
 * constructor must read them at the same positions, or every later field shifts.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreditCard(
    @SerializedName("isCorporative")
    var isCorporative: Boolean? = false,
    @SerializedName("number")
    var number: String? = "",
    @SerializedName("defaultCard")
    var defaultCard: Boolean? = false,
    @SerializedName("cardtoken")
    var cardtoken: String? = "",
    @SerializedName("brand")
    var brand: String? = "",
    @SerializedName("image")
    var image: String = ""
): Parcelable {
    // The names some screens use: id and cardToken are cardtoken; icon, brandImage and
    // brandImageUrl are image.
    val id get() = cardtoken
    val cardToken get() = cardtoken
    val icon get() = image
    val brandImage get() = image
    val brandImageUrl get() = image

    /**
     * A true isCorporative with a null defaultCard reads as 1, 1, a string, then a single 0. The
     * image read is forced non-null because the field is non-nullable. writeToParcel writes image
     * from that non-null field, so the unwrap holds for parcels this class wrote.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
        parcel.readString(),
        if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag first, then the value
        isCorporative?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(number)
        defaultCard?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(cardtoken)
        parcel.writeString(brand)
        // image is written last to match the constructor's final argument.
        parcel.writeString(image)    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditCard> {
        override fun createFromParcel(parcel: Parcel): CreditCard {
            return CreditCard(parcel)
        }

        override fun newArray(size: Int): Array<CreditCard?> {
            return arrayOfNulls(size)
        }
    }
}
