package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The parcel layout is three strings, a flagged errorCode, developerMessage, a flagged action,
 * then three more strings.
 */
data class ApiError(
        @SerializedName("userTitle") var userTitle: String? = "",
        @SerializedName("userMessage") var userMessage: String? = "",
        @SerializedName("moreInfo") var moreInfo: String? = "",
        @SerializedName("errorCode") var errorCode: Int? = 0,
        @SerializedName("developerMessage") var developerMessage: String? = "",
        @SerializedName("action") var action: Boolean? = false,
        @SerializedName("actionRedirect") var actionRedirect: String? = "",
        @SerializedName("url") var url: String? = "",
        @SerializedName("callbackToken") var callbackToken: String? = ""
) : Parcelable {

    /** Other names some screens use: title is userTitle, message and body are userMessage. */
    var title: String?
        get() = userTitle
        set(value) { userTitle = value }
    var message: String?
        get() = userMessage
        set(value) { userMessage = value }
    var body: String?
        get() = userMessage
        set(value) { userMessage = value }
    val callBack: String?
        get() = callbackToken
    val errorMessage: ApiError
        get() = this

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [writeToParcel],
     * the return value of this method must include the
     * [Parcelable.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [Parcelable.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match ApiErrorCreator.createFromParcel argument by argument.
        dest.writeString(userTitle)
        dest.writeString(userMessage)
        dest.writeString(moreInfo)
        // An errorCode of 0 writes 1 then 0, while null writes only 0, so the two stay distinct
        // after a round trip.
        if (errorCode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(errorCode!!)
        }
        dest.writeString(developerMessage)
        if (action == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // True becomes 1 then 1, false becomes 1 then 0, and null is the lone 0 above.
            dest.writeInt(if (action!!) 1 else 0)
        }
        dest.writeString(actionRedirect)
        dest.writeString(url)
        dest.writeString(callbackToken)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiError> = ApiErrorCreator()
    }

    internal class ApiErrorCreator : Parcelable.Creator<ApiError> {
        override fun createFromParcel(source: Parcel): ApiError {
            // Arguments are evaluated left to right, so the reads follow the write order in
            // writeToParcel.
            return ApiError(source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    source.readString(),
                    if (source.readInt() != 0) {
                        source.readInt() != 0
                    } else {
                        null
                    },
                    source.readString(),
                    source.readString(),
                    source.readString())
        }

        override fun newArray(size: Int): Array<ApiError?> {
            return arrayOfNulls(size)
        }
    }
}
