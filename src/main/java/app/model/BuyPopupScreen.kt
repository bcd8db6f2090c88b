/*
 * A Gson-mapped popup description that Android can pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, with a presence int
 * before the nested FooterText.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BuyPopupScreen(
    @SerializedName(value = "buttonLabel") val buttonLabel: String?,
    @SerializedName(value = "description") val description: String?,
    @SerializedName(value = "footerText") val footerText: FooterText?,
    @SerializedName(value = "showScreen") val showScreen: Boolean,
    @SerializedName(value = "urlImage") val urlImage: String?,
    @SerializedName(value = "title") val title: String?
) : Parcelable {
    /**
     * Empty defaults: blank texts, no footer or image, and showScreen false, so the popup is not
     * shown.
     */
    constructor() : this(
        "",
        "",
        null,
        false,
        null,
        ""
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them. A footer flag of 0 gives null
     * without reading a FooterText, and any non-zero flag reads one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let {
            FooterText.createFromParcel(
                parcel
            )
        },
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(buttonLabel)
        parcel.writeString(description)
        // Presence flag, so the reader knows whether FooterText bytes follow; a null footer writes
        // only 0.
        parcel.writeInt(if (footerText != null) 1 else 0)
        footerText?.writeToParcel(parcel, 0)
        parcel.writeInt(if (showScreen) 1 else 0)
        parcel.writeString(urlImage)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BuyPopupScreen> {
        override fun createFromParcel(parcel: Parcel): BuyPopupScreen {
            return BuyPopupScreen(parcel)
        }

        override fun newArray(size: Int): Array<BuyPopupScreen?> {
            return arrayOfNulls(size)
        }
    }
}
