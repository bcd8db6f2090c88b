/*
 * Describes a payment amount with its labels, strike-through flag and payment slip figures, mapped
 * from JSON by Gson and parceled between Android components. The Parcel constructor reads values
 * in the order writeToParcel writes them. Booleans travel as 0 or 1 ints, and each nullable Double
 * is preceded by a presence flag.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Value(
    @SerializedName("currencyText") val currencyText: String? = "",
    @SerializedName("value") val value: Double? = 0.0,
    @SerializedName("valueLabel") val valueLabel: String? = "",
    @SerializedName("paymentSlip") val paymentSlip: Boolean = true,
    @SerializedName("creditToken") val creditToken: String? = "",
    @SerializedName("tachado") var tachado: Boolean = false,
    @SerializedName("discountLabel") var discountLabel: String? = "",
    @SerializedName("totalLabel") var totalLabel: String? = "",
    @SerializedName("paymentSlipText") var paymentSlipText: String? = "",
    @SerializedName("paymentSlipValue") var paymentSlipValue: Double? = 0.0
): Parcelable {
    /**
     * Argument order is the wire order. paymentSlip and tachado read back as true for any nonzero
     * int. A 0 flag makes value or paymentSlipValue null instead of the 0.0 default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currencyText)
        // Nullable doubles are written as a presence flag followed by the value
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(value)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(valueLabel)
        parcel.writeInt(if (paymentSlip) 1 else 0)
        parcel.writeString(creditToken)
        parcel.writeInt(if (tachado) 1 else 0)
        parcel.writeString(discountLabel)
        parcel.writeString(totalLabel)
        parcel.writeString(paymentSlipText)
        // paymentSlipValue is a var, so it is copied to a local before the null check to allow the
        // smart cast; value is a val and needs no copy.
        val paymentSlipValue = paymentSlipValue
        if (paymentSlipValue != null) {
            parcel.writeInt(1)
            parcel.writeDouble(paymentSlipValue)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value {
            return Value(parcel)
        }

        override fun newArray(size: Int): Array<Value?> {
            return arrayOfNulls(size)
        }
    }




}
