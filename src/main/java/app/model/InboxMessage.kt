/*
 * Models an inbox message with an action flag, redirect, url, title, text and date, which Gson
 * reads from JSON and which is parcelled to pass between components. The nullable Boolean action
 * is encoded as two ints, presence then value, ahead of five strings. createFromParcel decodes
 * them in exactly that order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InboxMessage(
    @SerializedName("action")
    var action: Boolean? = false,

    @SerializedName("actionRedirect")
    var actionRedirect: String? = "",

    @SerializedName("url")
    var url: String? = "",

    @SerializedName("title")
    var title: String? = "",

    @SerializedName("message")
    var message: String? = "",

    @SerializedName("date")
    var date: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        //action
        val action = this.action
        if (action != null) {
            parcel.writeInt(1)
            // For example, action=true writes 1,1; false writes 1,0; and null writes a single 0.
            parcel.writeInt(if (action) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        //actionRedirect
        //url
        //title
        //message
        //date
        parcel.writeString(actionRedirect)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(date)
    }

    companion object CREATOR : Parcelable.Creator<InboxMessage> {
        override fun createFromParcel(`in`: Parcel): InboxMessage {
            // The inner readInt for action runs only when the presence flag is nonzero, which
            // matches the one-int or two-int layout written above.
            return InboxMessage(
                //action
                if(`in`.readInt() != 0) `in`.readInt() != 0 else null,
                `in`.readString(), //actionRedirect
                `in`.readString(),  //url
                `in`.readString(),  //title
                `in`.readString(),  //message
                `in`.readString() //date
            )
        }

        override fun newArray(size: Int): Array<InboxMessage?> {
            return arrayOfNulls(size)
        }
    }

}
