package app.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Each property defaults to a fresh object, so an absent key gives an empty entry, not null.
 */
@Parcelize
data class Plot(
    @SerializedName("station")
    val station: Station3?= Station3(),
    @SerializedName("bike")
    val bike: Bike?= Bike(),
    @SerializedName("pos")
    val pos: Bike?= Bike(),
    @SerializedName("agent")
    val agent: Bike?= Bike(),
    @SerializedName("meters")
    val meters: Bike?= Bike(),
    @SerializedName("sensor")
    val sensor: Bike?= Bike(),
    @SerializedName("kml")
    val kml: Bike?= Bike()
) : Parcelable
