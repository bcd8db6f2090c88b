/*
 * Holds a footer's text, description and url, which Gson fills from those JSON keys, and passes
 * them between Android components as a Parcelable. writeToParcel and createFromParcel must keep
 * the same field order, since a Parcel carries no field names.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FooterText(
    @SerializedName("text")
    var text: String? = null,

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("url")
    var url: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        //text
        //description
        //url
        parcel.writeString(text)
        parcel.writeString(description)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<FooterText> {
        override fun createFromParcel(`in`: Parcel): FooterText {
            // Nulls come back as nulls because writeString and readString both accept null, so no
            // presence flag is needed here.
            return FooterText(
                `in`.readString(), //text
                `in`.readString(), //description
                `in`.readString() //url
            )
        }

        override fun newArray(size: Int): Array<FooterText?> {
            return arrayOfNulls(size)
        }
    }
}
