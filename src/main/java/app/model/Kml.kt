/*
 * Carries KML text with its created, date and ZAE date strings and an updated flag, mapped from
 * JSON by Gson and Parcelable for passing between screens.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Kml(
    @SerializedName("updated") var updated: Boolean? = false,
    @SerializedName("kml") var kml: String? = "",
    @SerializedName("created") var created: String? = "",
    @SerializedName("kmlDate") var kmlDate: String? = "",
    @SerializedName("kmlDateZae") var kmlDateZae: String? = ""
) : Parcelable
