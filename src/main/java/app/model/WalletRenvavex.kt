/*
 * A Gson-mapped wallet with a numeric value, its text form and help text, passable through a
 * Parcel. balance exposes stringValue, and the nullable value is written after a presence int.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WalletRenvavex (
    @SerializedName(value = "value")      var value: Double?,
    @SerializedName(value = "stringValue")      var stringValue: String?,
    @SerializedName(value = "help")      var help: String?
) : Parcelable {
    /** The balance text, stringValue. */
    val balance get() = stringValue

    /**
     * Empty wallet: zero value and blank texts.
     */
    constructor() : this(
        0.0,
        "",
        ""
    )

    /**
     * A presence int of 0 leaves value null without reading a double. For example, 1 followed by
     * 3.0 gives value 3.0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readString(),
        parcel.readString())

    /**
     * Writes the same order the Parcel constructor reads: flag, optional double, stringValue,
     * help.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        dest.writeInt(value?.let { 1 } ?: 0)
        value?.let { dest.writeDouble(value!!) }
        dest.writeString(stringValue)
        dest.writeString(help)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WalletRenvavex> {
        override fun createFromParcel(parcel: Parcel): WalletRenvavex {
            return WalletRenvavex(parcel)
        }

        override fun newArray(size: Int): Array<WalletRenvavex?> {
            return arrayOfNulls(size)
        }
    }
}
