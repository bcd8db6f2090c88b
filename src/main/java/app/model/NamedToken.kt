package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A name shown to the user with the token sent back for it (the bike project's enterprises). The
 * spinner that lists them shows toString(), the name.
 */
data class NamedToken(
    @SerializedName("name") var name: String? = "",
    @SerializedName("token") var token: String? = ""
) : Parcelable {

    override fun toString(): String = name ?: ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NamedToken> {
        override fun createFromParcel(parcel: Parcel): NamedToken {
            return NamedToken(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<NamedToken?> {
            return arrayOfNulls(size)
        }
    }
}
