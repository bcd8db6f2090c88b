/*
 * Holds the screen texts for a payment or popup view, filled from JSON by Gson and passed between
 * Android components as a Parcel. writeToParcel writes an optional nested BuyPopupScreen behind a
 * presence flag and then thirteen strings in a fixed order. createFromParcel reads them back in
 * that same order, so both methods must change together.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Layout(
    @SerializedName("buyPopupScreen")
    var buyPopupScreen: BuyPopupScreen? = null,
    @SerializedName("dateText")
    var dateText: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("detailText")
    var detailText: String? = "",
    @SerializedName("expirationText")
    var expirationText: String? = "",
    @SerializedName("licensePlateText")
    var licensePlateText: String? = "",
    @SerializedName("payButtonText")
    var payButtonText: String? = "",
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("totalValue")
    var totalValue: String? = "",
    @SerializedName("totalValueByVehicle")
    var totalValueByVehicle: String? = "",
    @SerializedName("irregularityText")
    var irregularityText: String? = "",
    @SerializedName("urlImage")
    var urlImage: String? = "",
    @SerializedName("buttonDenied")
    var buttonDenied: String? = "",
    @SerializedName("buttonAccepted")
    var buttonAccepted: String? = ""
): Parcelable {

    companion object CREATOR : Parcelable.Creator<Layout> {
        override fun createFromParcel(parcel: Parcel): Layout {
            return Layout(
                parcel.let {
                    // A nonzero flag means writeToParcel wrote the nested object right after it;
                    // on 0 nothing follows, so the next read is dateText.
                    if (it.readInt() != 0) {
                        BuyPopupScreen.CREATOR.createFromParcel(it)
                    } else {
                        null
                    }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<Layout?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 0/1 flag lets the reader recognise a null nested object without reading its fields;
        // for example, null writes just 0.
        when (buyPopupScreen) {
            null -> parcel.writeInt(0)
            else -> parcel.writeInt(1)
        }
        // This is skipped when the object is null, which matches the reader: it parses nested
        // fields only after a 1 flag.
        buyPopupScreen?.writeToParcel(parcel, 0)
        // The strings below go in constructor order after buyPopupScreen; swapping any two writes
        // here would swap those fields on the reading side.
        parcel.writeString(dateText)
        parcel.writeString(description)
        parcel.writeString(detailText)
        parcel.writeString(expirationText)
        parcel.writeString(licensePlateText)
        parcel.writeString(payButtonText)
        parcel.writeString(title)
        parcel.writeString(totalValue)
        parcel.writeString(totalValueByVehicle)
        parcel.writeString(irregularityText)
        parcel.writeString(urlImage)
        parcel.writeString(buttonDenied)
        parcel.writeString(buttonAccepted)
    }
}
