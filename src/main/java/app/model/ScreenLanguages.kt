/*
 * Holds a title, name and description that Gson fills from JSON and that moves between components
 * as a Parcelable. The aliases below only read those three fields and keep no state, so they are
 * not serialized. Only the three constructor properties go into the Parcel, as nullable strings in
 * declaration order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ScreenLanguages(
        @SerializedName("title")
        val title: String? = "",

        @SerializedName("name")
        val name: String? = "",

        @SerializedName("description")
        val description: String? = ""
): Parcelable{

    // The names other screens use: key, screen and screenName are name; buttonText is title;
    // text and label are description.
    val key get() = name
    val screen get() = name
    val screenName get() = name
    val buttonText get() = title
    val text get() = description
    val label get() = description

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order is title, name, description on both sides, and changing only one side would
        // swap the values on the way back.
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<ScreenLanguages> {
        override fun createFromParcel(`in`: Parcel): ScreenLanguages {
            return ScreenLanguages(
                `in`.readString(), //title
                `in`.readString(), //name
                `in`.readString() //description
            )
        }

        override fun newArray(size: Int): Array<ScreenLanguages?> {
            return arrayOfNulls(size)
        }
    }

}
