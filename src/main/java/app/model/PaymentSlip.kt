/*
 * A Gson-mapped payment slip with due date, amount, message and display texts that can be passed
 * through a Parcel. It is a plain class, so equality is by identity.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor. JSON
 * keys "DataVencimento" and "Valor" feed dueDate and amount.
 */
class PaymentSlip(
    @SerializedName(value = "DataVencimento") val dueDate: String? = "",
    @SerializedName(value = "Valor") val amount: Double? = 0.0,
    @SerializedName(value = "Message") val message: String? = "",
    @SerializedName(value = "description") val description: String? = "",
    @SerializedName(value = "paymentNumber") val paymentNumber: String? = "",
    @SerializedName(value = "value") val value: String? = "",
    @SerializedName(value = "expiration") val expiration: String? = "",
    @SerializedName(value = "title") val title: String? = ""
) : Parcelable {
    /**
     * amount is preceded by a presence int. For example, 12.5 is written as 1 then 12.5, while
     * null is written as just 0 and no double is read back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dueDate)
        // Presence flag: 1 when amount is non-null, otherwise 0.
        parcel.writeInt(amount?.let { 1 } ?: 0)
        amount?.let { parcel.writeDouble(it) }
        parcel.writeString(message)
        parcel.writeString(description)
        parcel.writeString(paymentNumber)
        parcel.writeString(value)
        parcel.writeString(expiration)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentSlip> {
        override fun createFromParcel(parcel: Parcel): PaymentSlip {
            return PaymentSlip(parcel)
        }

        override fun newArray(size: Int): Array<PaymentSlip?> {
            return arrayOfNulls(size)
        }
    }
}
