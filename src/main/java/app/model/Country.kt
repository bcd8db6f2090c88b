/*
 * Holds one country entry that Gson fills from JSON by field name, and passes it between Android
 * components as a Parcelable. The parcel carries no field names, so writeToParcel and the Parcel
 * constructor must keep the same field order. CREATOR rebuilds instances through that constructor.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("active")
    var active: Boolean? = false,
    @SerializedName("flag")
    var flag: String? = "",
    @SerializedName("countryCode")
    var countryCode: String? = "",
    @SerializedName("mask")
    var mask: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("shortName")
    var shortName: String? = ""
): Parcelable{
    /**
     * Kotlin evaluates arguments left to right, so the reads follow the write order. A leading 0
     * gives a null active and uses one int; a leading 1 uses two ints.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag first, then the value
        active?.let {
            parcel.writeInt(1)
            parcel.writeInt(if(it) 1 else 0) }
            ?: parcel.writeInt(0)

        parcel.writeString(flag)
        parcel.writeString(countryCode)
        parcel.writeString(mask)
        parcel.writeString(name)
        parcel.writeString(shortName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

}
