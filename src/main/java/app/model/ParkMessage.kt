/*
 * A Gson-mapped park message that can cross Android components as a Parcelable. Each nullable
 * Boolean is written as a presence int followed, only when non-null, by a value int.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ParkMessage(
    @SerializedName(value = "title") var title: String?,
    @SerializedName(value = "message") var message: String?,
    @SerializedName(value = "hasMessage") var hasMessage: Boolean?,
    @SerializedName(value = "sendRequest") var sendRequest: Boolean?

) : Parcelable {
    /**
     * Default instance: empty texts and both flags false rather than null.
     */
    constructor() : this(
       "",
        "",
        false,
        false
    )
    /**
     * Each Boolean reads a presence int first. When it is 0, the value is null and no second int
     * is consumed, which keeps later reads aligned.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    )

    /**
     * hasMessage = true writes 1 then 1, false writes 1 then 0, and null writes only 0. The
     * constructor undoes this in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeInt(if (hasMessage != null) 1 else 0)
        hasMessage?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeInt(if (sendRequest != null) 1 else 0)
        sendRequest?.let { parcel.writeInt(if (it) 1 else 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParkMessage> {
        override fun createFromParcel(parcel: Parcel): ParkMessage {
            return ParkMessage(parcel)
        }

        override fun newArray(size: Int): Array<ParkMessage?> {
            return arrayOfNulls(size)
        }
    }
}
