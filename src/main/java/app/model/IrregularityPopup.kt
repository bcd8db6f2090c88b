/*
 * Holds the texts, payment options and nested irregularity for a popup, which Gson fills from JSON
 * and Android moves between components as a Parcelable. writeToParcel emits four strings, a
 * payment option block, five strings, then an irregularity block. IrregularityPopupCreator reads
 * in that exact order and passes the values to the constructor in its parameter order. Neither
 * nested block carries a byte length, so the reader relies on PaymentOption and Irregularity
 * consuming exactly what their writers produced. A change in either class's layout shifts every
 * later read.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class IrregularityPopup(
    @SerializedName("buttonAccepted") var buttonAccepted: String? = "",
    @SerializedName("buttonDenied") var buttonDenied: String? = "",
    @SerializedName("detailText") var detailText: String? = "",
    @SerializedName("irregularityText") var irregularityText: String? = "",
    @SerializedName("paymentOption") var paymentOption: ArrayList<PaymentOption>? = arrayListOf(),
    @SerializedName("subtitle") var subtitle: String? = "",
    @SerializedName("title") var title: String? = "",
    @SerializedName("totalValue") var totalValue: String? = "",
    @SerializedName("totalValueByVehicle") var totalValueByVehicle: String? = "",
    @SerializedName("urlImage") var urlImage: String? = "",
    @SerializedName("irregularity") var irregularity: Irregularity? = null
) : Parcelable {
    /** The same list as paymentOption. */
    val paymentOptions get() = paymentOption

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IrregularityPopup> = IrregularityPopupCreator()
    }

    /**
     * 0 declares that the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.buttonAccepted)
        parcel.writeString(this.buttonDenied)
        parcel.writeString(this.detailText)
        parcel.writeString(this.irregularityText)
        // A null list writes a single 0; otherwise the writer emits 1, the size and each option in
        // order, so a list of two options writes 1, 2 and two option records.
        if (paymentOption != null) {
            parcel.writeInt(1)
            parcel.writeInt(paymentOption!!.size)
            paymentOption!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.subtitle)
        parcel.writeString(this.title)
        parcel.writeString(this.totalValue)
        parcel.writeString(this.totalValueByVehicle)
        parcel.writeString(this.urlImage)
        // The nested Irregularity follows its 1 flag inline, with its own flag, strings and
        // vehicle block.
        if (irregularity != null) {
            parcel.writeInt(1)
            irregularity!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    internal class IrregularityPopupCreator : Parcelable.Creator<IrregularityPopup> {
        override fun createFromParcel(parcel: Parcel): IrregularityPopup {
            val paymentOptionsList: ArrayList<PaymentOption>?
            val buttonAccepted = parcel.readString()
            val buttonDenied = parcel.readString()
            val detailText = parcel.readString()
            val irregularityText = parcel.readString()
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                paymentOptionsList = ArrayList(size)
                // One PaymentOption is read per pass, size times in all; a stored size of 0 reads
                // no entries and yields an empty list, not null.
                for (i in size downTo 1)
                    paymentOptionsList.add(PaymentOption.CREATOR.createFromParcel(parcel))
            } else {
                paymentOptionsList = null
            }
            val subtitle = parcel.readString()
            val title = parcel.readString()
            val totalValue = parcel.readString()
            val totalValueByVehicle = parcel.readString()
            val urlImage = parcel.readString()
            // A 0 flag gives a null irregularity, and nothing further is read.
            val irregularity = if (parcel.readInt() != 0) {
                Irregularity.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            return IrregularityPopup(
                buttonAccepted,
                buttonDenied,
                detailText,
                irregularityText,
                paymentOptionsList,
                subtitle,
                title,
                totalValue,
                totalValueByVehicle,
                urlImage,
                irregularity
            )
        }

        override fun newArray(size: Int): Array<IrregularityPopup?> {
            return arrayOfNulls(size)
        }
    }
}
