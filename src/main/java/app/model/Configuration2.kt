/*
 * Holds the project's settings as Gson reads them from JSON, and carries them between screens as a
 * Parcelable. writeToParcel and the Parcel constructor share one positional format. Strings go as
 * they are. Layout, imeiActivated, mapZoom, longitude and latitude each go as a presence int (1 or
 * 0), with the value following only when it is 1. Each read must match its write in position and
 * kind, or every value after it shifts. CREATOR is the entry point Android uses to rebuild the
 * object.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a parameterless constructor, which Gson
 * can use so that keys missing from the JSON keep these defaults. Only these constructor
 * properties take part in equals, hashCode, copy and toString.
 */
data class Configuration2(
    @SerializedName("urlWebsite") val urlWebsite: String? = "",
    @SerializedName("layout") val layout: Layout? = null,
    @SerializedName("urlTwitter") val urlTwitter: String? = "",
    @SerializedName("email") val email: String? = "",
    @SerializedName(value = "imeiActivated") val imeiActivated: Boolean? = true,
    @SerializedName(value = "callCenter") val callCenter: String? = "",
    @SerializedName(value = "initialCellphone") val initialCellphone: String? = "",
    @SerializedName(value = "mapZoom") val mapZoom: Float? = 18.0F,
    @SerializedName(value = "urlTerm") val urlTerm: String? = "",
    @SerializedName(value = "urlRule") val urlRule: String? = "" ,
    @SerializedName(value = "urlImageProject") val urlImageProject: String? = "",
    @SerializedName(value = "projectImage") val projectImage: String? = "",
    @SerializedName(value = "urlImageProjectLogin") val urlImageProjectLogin: String? = "",
    @SerializedName(value = "imageAbout") val imageAbout: String? = "",
    @SerializedName(value = "urlImageAbout") val urlImageAbout: String? = "",
    @SerializedName(value = "urlImageAboutProject") val urlImageAboutProject: String? = "",
    @SerializedName(value = "urlTermProject") val urlTermProject: String? = "",
    @SerializedName(value = "urlFacebookProject") val urlFacebookProject: String? = "",
    @SerializedName(value = "urlTwitterProject") val urlTwitterProject: String? = "",
    @SerializedName(value = "urlWebsiteProject") val urlWebsiteProject: String? = "",
    @SerializedName(value = "callCenterProject") val callCenterProject: String? = "",
    @SerializedName(value = "emailProject") val emailProject: String? = "",
    @SerializedName(value = "imageAboutProject") val imageAboutProject: String? = "",
    @SerializedName(value = "boletoExpirationDate") val boletoExpirationDate: String? = "",
    @SerializedName(value = "urlFacebook") val urlFacebook: String? = "",
    @SerializedName(value = "urlDebit") val urlDebit: String? = "",
    @SerializedName(value = "longitude") val longitude: Double? = 0.0,
    @SerializedName(value = "latitude") val latitude: Double? = 0.0,
    @SerializedName(value = "urlProblems") val urlProblems: String? = "",
    @SerializedName(value = "urlFAQ") val urlFAQ: String? = "",
    @SerializedName(value = "urlBoleto") val urlBoleto: String? = "",
    @SerializedName(value = "advertiseText") val advertiseText: String? = "",
    @SerializedName(value = "colorBackground") val colorBackground: String? = "",
    @SerializedName(value = "colorBlue") val colorBlue: String? = "",
    @SerializedName(value = "colorDark") val colorDark: String? = "",
    @SerializedName(value = "colorPrimary") val colorPrimary: String? = "",
    @SerializedName(value = "colorContrastPrimary") val colorContrastPrimary: String? = "",
    @SerializedName(value = "projectWebsite") val projectWebsite: String? = "",
    @SerializedName(value = "whatsapp") val whatsapp: String? = "",
    @SerializedName(value = "safetynetKey") val safetynetKey: String? = null,
    @SerializedName(value = "selfieTokenKey") val selfieTokenKey: String? = ""
) : Parcelable {
    /** The "talk to us" page; not carried in the parcel. */
    @SerializedName("contactUrl")
    var contactUrl: String? = null

    /** The data-collection consent text of the sign-up screen; not carried in the parcel. */
    @SerializedName("agreeCollectDataText")
    var agreeCollectDataText: String? = null

    // The names the screens read for the fields above.
    val url get() = contactUrl
    // These aliases are getters without backing fields, so they add nothing to the parcel, to
    // equality or to Gson's output, and they always reflect the field they read.
    val termsUrl get() = urlTerm
    val faqUrl get() = urlFAQ
    val website get() = urlWebsite
    val websiteUrl get() = urlWebsite
    val facebook get() = urlFacebook
    val facebookUrl get() = urlFacebook
    val twitter get() = urlTwitter
    val twitterUrl get() = urlTwitter
    val phone get() = callCenter
    val logoUrl get() = urlImageAbout
    val zaeLogoUrl get() = urlImageProjectLogin
    val projectUrl get() = urlWebsiteProject
    val projectImageUrl get() = urlImageProject
    val features get() = layout
    // Three names read the same safetynetKey, the only string field here whose default is null
    // rather than "".
    val certificate get() = safetynetKey
    val attestationKey get() = safetynetKey
    val safetyNetApiKey get() = safetynetKey
    // Arguments are positional and follow writeToParcel's order exactly, so a field added to the
    // class needs a read here and a write there at the same place.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readInt().takeIf{ it != 0 }?.let{ 
            // A flag of 0 makes takeIf yield null, so no layout bytes are read. A flag of 1 lets
            // Layout.CREATOR consume the layout's fields, which were written inline right after
            // the flag.
            Layout.CREATOR.createFromParcel(source)
        },
        source.readString(),
        source.readString(),
        source.readInt().takeIf{ it != 0 }?.let{ 
            // Two ints: presence, then the value as 0 or 1. For example, false travels as 1,0 and
            // reads back as false, while null travels as a single 0.
            source.readInt() != 0
        },
        source.readString(),
        source.readString(),
        source.readInt().takeIf{ it != 0 }?.let{ 
            // For example, mapZoom 18.0F is written as 1 then 18.0 and read back as 18.0. A null
            // mapZoom writes only 0 and reads back as null, not the 18.0F default.
            source.readFloat()
        },
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt().takeIf{ it != 0 }?.let{ 
            // Longitude is read first, then latitude, matching the write order.
            source.readDouble()
        },
        source.readInt().takeIf{ it != 0 }?.let{ 
            source.readDouble()
        },
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    // Zero: the parcel carries no file descriptors.
    override fun describeContents() = 0

    // The order of the writes below is the wire format that the Parcel constructor reads back.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(urlWebsite)
        // Layout is a val, so the smart cast allows writeToParcel on it directly. Its fields
        // follow the flag inline, with flags 0.
        if (layout != null) {
            writeInt(1)
            layout.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        writeString(urlTwitter)
        writeString(email)
        // A Boolean has no direct Parcel write here, so it goes as an int after the presence flag.
        if (imeiActivated != null) {
            writeInt(1)
            writeInt(if(imeiActivated) 1 else 0)
        } else {
            writeInt(0)
        }
        writeString(callCenter)
        writeString(initialCellphone)
        if (mapZoom != null) {
            writeInt(1)
            writeFloat(mapZoom)
        } else {
            writeInt(0)
        }
        writeString(urlTerm)
        writeString(urlRule)
        writeString(urlImageProject)
        writeString(projectImage)
        writeString(urlImageProjectLogin)
        writeString(imageAbout)
        writeString(urlImageAbout)
        writeString(urlImageAboutProject)
        writeString(urlTermProject)
        writeString(urlFacebookProject)
        writeString(urlTwitterProject)
        writeString(urlWebsiteProject)
        writeString(callCenterProject)
        writeString(emailProject)
        writeString(imageAboutProject)
        writeString(boletoExpirationDate)
        writeString(urlFacebook)
        writeString(urlDebit)
        // The flag tells null apart from 0.0. A latitude of 0.0 writes 1,0.0 and returns 0.0,
        // while null writes only 0 and returns null.
        if (longitude != null) {
            writeInt(1)
            writeDouble(longitude)
        } else {
            writeInt(0)
        }
        if (latitude != null) {
            writeInt(1)
            writeDouble(latitude)
        } else {
            writeInt(0)
        }
        writeString(urlProblems)
        writeString(urlFAQ)
        writeString(urlBoleto)
        writeString(advertiseText)
        writeString(colorBackground)
        writeString(colorBlue)
        writeString(colorDark)
        writeString(colorPrimary)
        writeString(colorContrastPrimary)
        writeString(projectWebsite)
        writeString(whatsapp)
        // writeString accepts null, so a null safetynetKey round-trips as null without a flag.
        writeString(safetynetKey)
        writeString(selfieTokenKey)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<app.model.Configuration2> {
            override fun createFromParcel(source: Parcel): app.model.Configuration2 = Configuration2(source)
            // Returns an array of nulls of the requested size, for the framework to fill.
            override fun newArray(size: Int): Array<app.model.Configuration2?> = arrayOfNulls(size)
        }
    }
}
