/*
 * Parcelable Gson record holding two URL strings, both empty by default.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Popup(
    @SerializedName("urlRedirect")
    var urlRedirect: String? = "",
    @SerializedName("url")
    var url: String? = ""
) : Parcelable
