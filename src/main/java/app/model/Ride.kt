/*
 * Describes one trip or ticket record read from JSON through the Gson names and carried between
 * Android components as a Parcel. Strings go straight through writeString and readString. Each
 * nullable number, Boolean and station is preceded by a presence int, 1 for a value and 0 for
 * null. The constructor must read the 29 fields in exactly the order writeToParcel writes them,
 * because changing one side alone shifts every later field.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Ride(
    @SerializedName("date")
    val date: String? = "",
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("latitude")
    val latitude: String? = "",
    @SerializedName("longitude")
    val longitude: String? = "",
    @SerializedName("plate")
    val plate: String? = "",
    @SerializedName("polyline")
    val polyline: String? = "",
    @SerializedName("price")
    val price: String? = "",
    @SerializedName("time")
    val time: String? = "",
    @SerializedName("paymentOption")
    val paymentOption: String? = "",
    @SerializedName("type")
    val type: Int? = 0,
    @SerializedName("usageTime")
    val usageTime: String? = "",
    @SerializedName("vehicleType")
    val vehicleType: String? = "",
    @SerializedName("location")
    val location: String? = "",
    @SerializedName("activationCode")
    val activationCode: String? = "",
    @SerializedName("ticketNumber")
    val ticketNumber: String? = "",
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("endTime")
    val endTime: String? = "",
    @SerializedName("startTime")
    val startTime: String? = "",
    @SerializedName("bikeNumber")
    val bikeNumber: String? = "",
    @SerializedName("canRate")
    val canRate: Boolean? = false,
    @SerializedName("destinationDate")
    val destinationDate: String? = "",
    @SerializedName("destinationStation")
    val destinationStation: Station2? = null,
    @SerializedName("originDate")
    val originDate: String? = "",
    @SerializedName("originStation")
    val originStation: Station? = null,
    @SerializedName("rating")
    val rating: Int? = 0,
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("tokenHistory")
    val tokenHistory: String? = "",
    @SerializedName("cadQty")
    val cadQty: String? = "",
    @SerializedName("description")
    val description: String? = ""
) : Parcelable {
    // Mirrors writeToParcel field by field. For example, id = 42 was written as 1 then the long
    // 42, so the flag check passes and readLong returns 42, while a null id left only 0 and the
    // long read is skipped.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Station2.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Station.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    // The order of the writes here defines the parcel layout that the constructor depends on. The
    // flags argument is not passed on, and the nested stations are written with 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(plate)
        parcel.writeString(polyline)
        parcel.writeString(price)
        parcel.writeString(time)
        parcel.writeString(paymentOption)
        // type = 0 writes 1 then 0 and is read back as 0, and only a null type writes a lone 0.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeInt(type)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(usageTime)
        parcel.writeString(vehicleType)
        parcel.writeString(location)
        parcel.writeString(activationCode)
        parcel.writeString(ticketNumber)
        parcel.writeString(code)
        parcel.writeString(endTime)
        parcel.writeString(startTime)
        parcel.writeString(bikeNumber)
        // canRate is stored after its presence flag as an int, 1 for true and 0 for false, so
        // null, true and false stay distinct.
        if (canRate != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canRate) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(destinationDate)
        // The two stations have different types, Station2 and Station, and the constructor must
        // read each back with its own type's creator.
        if (destinationStation != null) {
            parcel.writeInt(1)
            destinationStation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(originDate)
        if (originStation != null) {
            parcel.writeInt(1)
            originStation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // rating keeps the same flag-then-int layout as type, so a null rating is not confused
        // with a rating of 0.
        if (rating != null) {
            parcel.writeInt(1)
            parcel.writeInt(rating)
        } else {
            parcel.writeInt(0)
        }
        // The four trailing strings close the layout, and a new field appended here must also be
        // read last in the constructor.
        parcel.writeString(status)
        parcel.writeString(tokenHistory)
        parcel.writeString(cadQty)
        parcel.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<Ride> {
        override fun createFromParcel(parcel: Parcel): Ride {
            return Ride(parcel)
        }

        override fun newArray(size: Int): Array<Ride?> {
            return arrayOfNulls(size)
        }
    }
}
