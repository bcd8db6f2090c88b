/*
 * Describes a legal-agreement prompt, with its title, texts, link and two button labels, loaded by
 * Gson and carried through a Parcel. The nullable hasLegal flag is written as two ints so that
 * null survives the trip, with two strings before it and four after.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LegalAgreement(
    @SerializedName("buttonAccepted")
    val buttonAccepted: String? = "",
    @SerializedName("buttonDenied")
    val buttonDenied: String? = "",
    @SerializedName("hasLegal")
    val hasLegal: Boolean? = false,
    @SerializedName("subtitle")
    val subtitle: String? = "",
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("url")
    val url: String? = "",
    @SerializedName("urlText")
    val urlText: String? = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<LegalAgreement> {
        override fun createFromParcel(parcel: Parcel): LegalAgreement {
            return LegalAgreement(
                parcel.readString(),
                parcel.readString(),
                parcel.let {
                    // The first int marks presence and the second holds the value: null reads as
                    // 0, true as 1 then 1, and false as 1 then 0.
                    if (it.readInt() != 0) {
                        it.readInt() != 0
                    } else {
                        null
                    }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LegalAgreement?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(buttonAccepted)
        parcel.writeString(buttonDenied)
        // This is kept in step with the reader, with two ints for a present value and one for
        // null, so the later strings stay aligned.
        when (hasLegal) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (hasLegal) 1 else 0)
            }
        }
        parcel.writeString(subtitle)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(urlText)
    }
}
