/*
 * Parcelable chat entry read from JSON by Gson, where the key id fills messageId.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class ChatMessage(
    @SerializedName("data")
    val data: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("id")
    val messageId: Int?,
    @SerializedName("isChatBot")
    val isChatBot: Boolean,
    @SerializedName("image")
    val image: Int?

) : Parcelable {
    /**
     * The no-arg constructor gives empty strings, zero numbers and false as a default instance.
     */
    constructor() : this("", "", 0, false, 0)

}
