/*
 * Holds a monetary value with its currency and label texts, a payment-slip amount and flag, and a
 * credit token, and parcels them in declaration order. writeToParcel and
 * ValueTagCreator.createFromParcel must keep the same field order, since each read consumes
 * exactly what the matching write produced. Nullable numbers and the enable flag carry a presence
 * marker, while the two non-null flags are written as plain ints.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

data class ValueTag(
        val value: Double? = 0.0,
        var enable: Boolean? = false,
        var cifrao: String? = "R$",
        var cadCurrency: String? = "",
        var currencyText: String? = "",
        var valueLabel: String? = "",
        var cadValue: Int? = 0,
        var paymentSlipText: String? = "",
        var paymentSlipValue: Double? = 0.0,
        var paymentSlip: Boolean = true,
        var creditToken: String? = "",
        var tachado: Boolean = false,
        var discountLabel: String? = "",
        var totalLabel: String? = ""
): Parcelable {
        // The names the confirm screen uses: price is valueLabel, cad is cadCurrency, code is
        // creditToken and billetLabel is paymentSlipText.
        val price get() = valueLabel
        val cad get() = cadCurrency
        val code get() = creditToken
        val billetLabel get() = paymentSlipText

    companion object {
        @JvmField
        val CREATOR = ValueTagCreator()
    }
    override fun describeContents(): Int {
        return 0
    }

    class ValueTagCreator : Parcelable.Creator<ValueTag?> {
        override fun createFromParcel(source: Parcel): ValueTag {
            return ValueTag(
                    value = if (source.readInt() != 0) source.readDouble() else null,
                    enable = if (source.readInt() != 0) source.readInt() != 0 else null,
                    cifrao = source.readString(),
                    cadCurrency = source.readString(),
                    currencyText = source.readString(),
                    valueLabel = source.readString(),
                    cadValue = if (source.readInt() != 0) source.readInt() else null,
                    paymentSlipText = source.readString(),
                    paymentSlipValue = if (source.readInt() != 0) source.readDouble() else null,
                    paymentSlip = source.readInt() != 0,
                    creditToken = source.readString(),
                    tachado = source.readInt() != 0,
                    discountLabel = source.readString(),
                    totalLabel = source.readString()
            )
        }

        override fun newArray(size: Int): Array<ValueTag?>? {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are preceded by 1 when present, or written as a single 0 when null
        if (value != null){
            dest.writeInt(1)
            dest.writeDouble(value)
        } else {
            dest.writeInt(0)
        }
        // The var is copied to a local because Kotlin cannot smart-cast a mutable property to
        // non-null. value needs no copy because it is a val.
        val enable = this.enable
        if (enable != null) {
            dest.writeInt(1)
            dest.writeInt(if (enable) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(cifrao)
        dest.writeString(cadCurrency)
        dest.writeString(currencyText)
        dest.writeString(valueLabel)
        val cadValue = this.cadValue
        if (cadValue != null) {
            dest.writeInt(1)
            dest.writeInt(cadValue)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(paymentSlipText)
        val paymentSlipValue = this.paymentSlipValue
        if (paymentSlipValue != null) {
            dest.writeInt(1)
            dest.writeDouble(paymentSlipValue)
        } else {
            dest.writeInt(0)
        }
        // paymentSlip and tachado are non-null, so each writes only 1 or 0, which the reader turns
        // back into a Boolean with != 0.
        dest.writeInt(if (paymentSlip) 1 else 0)
        dest.writeString(creditToken)
        dest.writeInt(if (tachado) 1 else 0)
        dest.writeString(discountLabel)
        dest.writeString(totalLabel)
    }
}
