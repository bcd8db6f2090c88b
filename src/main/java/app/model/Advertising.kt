/*
 * Carries one optional type string from JSON, read through its Gson name, and writes it to an
 * Android Parcel as a single string that is restored in the same slot.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Advertising(
    @SerializedName("type")
    var type: String? = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Advertising> {
        override fun createFromParcel(parcel: Parcel): Advertising {
            // The one string read back becomes type, null included.
            return Advertising(parcel.readString())
        }

        override fun newArray(size: Int): Array<Advertising?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }
}
