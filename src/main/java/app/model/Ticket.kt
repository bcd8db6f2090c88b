/*
 * Models a ticket from the server: Gson maps each property from its JSON key and @Parcelize lets a
 * ticket travel in an Intent or Bundle. Every constructor parameter has a default, so Kotlin
 * generates a no-argument constructor and keys missing from the JSON keep their defaults: false,
 * 0L, empty strings or a fresh Status2. The body adds read-only aliases over three of those
 * properties.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Ticket(
    @SerializedName("additionalFee") var additionalFee: Boolean = false,
    @SerializedName("created") var created: String? = "",
    @SerializedName("expires") var expires: String? = "",
    @SerializedName("popupTitle") var popupTitle: String? = "",
    @SerializedName("popupDescription") var popupDescription: String? = "",
    @SerializedName("ticketId") var ticketId: Long = 0L,
    @SerializedName("ticketType") var ticketType: String? = "",
    @SerializedName("ticketTypeCode") var ticketTypeCode: String? = "",
    @SerializedName("title") var title: String? = "",
    @SerializedName("description") var description: String? = "",
    @SerializedName("subtitle") var subtitle: String? = "",
    @SerializedName("ticketToken") var ticketToken: String? = "",
    @SerializedName("renewType") var renewType: String? = "",
    @SerializedName("tripActive") var tripActive: Boolean = false,
    @SerializedName("childrenTicket") var childrenTicket: Boolean? = false,
    @JvmField @SerializedName("status") var status: Status2 = Status2()
) : Parcelable {
    // The names the card pager and the pass screen use: offsetTicket is status (the bike's
    // position and station), used is tripActive and label is subtitle.
    val offsetTicket get() = status
    /**
     * Only constructor properties are written to the parcel; these aliases hold no state, are not
     * parceled and always reflect the current tripActive and subtitle.
     */
    val used get() = tripActive
    val label get() = subtitle
}
