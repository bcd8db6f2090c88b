/*
 * Holds one card brand's image URL, description and numeric code from JSON, parcelled as two
 * strings followed by brandCode.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreditCardBrand(
    @SerializedName("imageUrl")
    var imageUrl: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("brandCode")
    var brandCode: Int? = 0
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else (parcel.readInt())
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        // presence flag first, then the value
        brandCode?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditCardBrand> {
        override fun createFromParcel(parcel: Parcel): CreditCardBrand {
            return CreditCardBrand(parcel)
        }

        override fun newArray(size: Int): Array<CreditCardBrand?> {
            return arrayOfNulls(size)
        }
    }
}
