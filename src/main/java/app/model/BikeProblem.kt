/*
 * Holds one bike problem entry, filled by Gson from the JSON keys in its annotations and passed
 * between Android components as a Parcelable. Reading and writing must stay in the same order: two
 * strings, then the nullable Id as a presence flag and value.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BikeProblem(
    @SerializedName("sequence") val sequence: String? = "",
    @SerializedName("description") val description: String? = "",
    @SerializedName("Id") val Id: Int? = 0
) : Parcelable {
    /**
     * A flag of 0 gives a null Id, not the default 0. For example, Id 7 is written as 1 then 7 and
     * reads back as 7.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sequence)
        parcel.writeString(description)
        // Presence flag followed by the value
        if (Id != null) {
            parcel.writeInt(1)
            parcel.writeInt(Id)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BikeProblem> {
        override fun createFromParcel(parcel: Parcel): BikeProblem {
            return BikeProblem(parcel)
        }

        override fun newArray(size: Int): Array<BikeProblem?> {
            return arrayOfNulls(size)
        }
    }

}
