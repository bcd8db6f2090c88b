/*
 * Carries an open rate as four non-null strings, mapped from JSON by Gson and parceled between
 * screens, with alias getters for display.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OpenRate(
    @SerializedName("date") var date : String = "",
    @SerializedName("description") var description : String = "",
    @SerializedName("openRatesToken") var openRatesToken : String = "",
    @SerializedName("value") var value : String = ""
): Parcelable {
    // The names the confirm screen uses: price is value, title is description, expirationDate is
    // date and code is openRatesToken.
    val price get() = value
    /**
     * The aliases are computed getters without backing fields. They follow the var they read and
     * take no part in equals, hashCode or copy.
     */
    val title get() = description
    val expirationDate get() = date
    val code get() = openRatesToken

    /**
     * Each readString() is asserted non-null. This holds because the properties are non-null
     * Strings, so writeToParcel never writes null. The read order date, description, token, value
     * mirrors the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(description)
        parcel.writeString(openRatesToken)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpenRate> {
        override fun createFromParcel(parcel: Parcel): OpenRate {
            return OpenRate(parcel)
        }

        override fun newArray(size: Int): Array<OpenRate?> {
            return arrayOfNulls(size)
        }
    }
}
