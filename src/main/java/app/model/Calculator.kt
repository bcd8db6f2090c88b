/*
 * Gson-mapped, parcelable record of strings, nullable integer bounds and a list of Value entries,
 * each read from the JSON key in its annotation.
 */
package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property is mutable and nullable with a non-null default, so an explicit JSON null still
 * replaces the default.
 */
@Parcelize
data class Calculator(
    @SerializedName("value")
    var value: String? = "",
    @SerializedName("cadValue")
    var cadValue: Int? = 0,
    @SerializedName("buttonText")
    var buttonText: String? = "",
    @SerializedName("currency")
    var currency: String? = "",
    @SerializedName("cadCurrency")
    var cadCurrency: String? = "",
    @SerializedName("maxValue")
    var maxValue: Int? = 0,
    @SerializedName("minValue")
    var minValue: Int? = 0,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("values")
    var values: ArrayList<Value>? = arrayListOf()
) : Parcelable
