/*
 * Holds a postal address that Gson maps by JSON key and that can be passed between Android
 * components as a Parcelable; every field is nullable and defaults to an empty string.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Address(
    @SerializedName("zipcode") var zipcode: String? = "",
    @SerializedName("address") var address: String? = "",
    @SerializedName("district") var district: String? = "",
    @SerializedName("city") var city: String? = "",
    @SerializedName("state") var state: String? = "",
    @SerializedName("number") var number: String? = "",
    @SerializedName("additionalInformation") var additionalInformation: String? = ""
) : Parcelable
