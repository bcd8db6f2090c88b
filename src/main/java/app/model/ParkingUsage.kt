/*
 * Models one parking usage record from the server, with timing, price, location, status and token
 * fields, and moves it between Android components through a Parcel. writeToParcel writes every
 * constructor field in declaration order, and createFromParcel reads them back in that same order,
 * so adding or moving a field means editing both. The nullable longitude and isIncreasing are
 * written behind a 0/1 presence int, and Booleans travel as ints. The getters under the class give
 * alternate names for some fields, and toString prints all fields under the label Usage.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ParkingUsage(
    @SerializedName("wapCode")
    var wapCode: Int = 0,
    @SerializedName("timeLeft")
    val timeLeft: Int = 0,
    @SerializedName("timer_subtitle")
    val timer_subtitle: String? = "",
    @SerializedName("time")
    val time: String? = "",
    @SerializedName("parkingDescription")
    val parkingDescription: String? = "",
    @SerializedName("parkingType")
    val parkingType: String? = "",
    @SerializedName("situationFlag")
    val situationFlag: Int = 0,
    @SerializedName("ruleTime")
    val ruleTime: Int = 0,
    @SerializedName("price")
    val price: Double = 0.0,
    @SerializedName("longitude")
    val longitude: Double? = 0.0,
    @SerializedName("latitude")
    val latitude: Double = 0.0,
    @SerializedName("expiration")
    val expiration: String? = "",
    @SerializedName("enableDisable")
    val enableDisable: Boolean = false,
    @SerializedName("created")
    val created: String? = "",
    @SerializedName("cardCode")
    val cardCode: String? = "",
    @SerializedName("isIncreasing")
    val isIncreasing: Boolean? = null,
    @SerializedName("timer")
    val timer: Long = 0,
    @SerializedName("actived")
    val actived: Boolean = false,
    @SerializedName("renewal")
    val renewal: Boolean = false,
    @SerializedName("usageToken")
    val usageToken: String? = "",
    val myTimer: Long = 0,
    val expirationTime: Long = 0,
    @SerializedName("jorneyStatus")
    val jorneyStatus: Int = 0
) : Parcelable {
    // The names some screens use: status is jorneyStatus (3 = journey running), durationSeconds
    // is timer, planId is usageToken, rateCode is cardCode and renewable is renewal.
    val status get() = jorneyStatus
    val durationSeconds get() = timer
    val planId get() = usageToken
    val rateCode get() = cardCode
    val renewable get() = renewal


    /**
     * It is named CREATOR so the Android Parcelable framework can find it to rebuild instances and
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<ParkingUsage> {
        override fun createFromParcel(parcel: Parcel): ParkingUsage {
            // The arguments are positional, so each read must match the type and slot of its
            // write; reading an Int where a Long was written would shift every later field.
            return ParkingUsage(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.let {
                    // A 1 flag means a double follows; for 0, no double was written and null is
                    // returned.
                    if (it.readInt() != 0) {
                        it.readDouble()
                    } else {
                        null
                    }
                },
                parcel.readDouble(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.let {
                    // A presence int comes first, then the value int: null gives 0, and true gives
                    // 1 then 1.
                    if (it.readInt() != 0) {
                        it.readInt() != 0
                    } else {
                        null
                    }
                },
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ParkingUsage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Replaces the data class text with one labelled Usage that lists the fields in declaration
     * order.
     */
    override fun toString(): String {
        return "Usage(wapCode=$wapCode, timeLeft=$timeLeft, timer_subtitle=$timer_subtitle, time=$time, " +
            "parkingDescription=$parkingDescription, parkingType=$parkingType, situationFlag=$situationFlag, " +
            "ruleTime=$ruleTime, price=$price, longitude=$longitude, latitude=$latitude, expiration=$expiration, " +
            "enableDisable=$enableDisable, created=$created, cardCode=$cardCode, isIncreasing=$isIncreasing, " +
            "timer=$timer, actived=$actived, renewal=$renewal, usageToken=$usageToken, myTimer=$myTimer, " +
            "expirationTime=$expirationTime, jorneyStatus=$jorneyStatus)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(wapCode)
        parcel.writeInt(timeLeft)
        parcel.writeString(timer_subtitle)
        parcel.writeString(time)
        parcel.writeString(parkingDescription)
        parcel.writeString(parkingType)
        parcel.writeInt(situationFlag)
        parcel.writeInt(ruleTime)
        parcel.writeDouble(price)
        // For example, a longitude of 12.5 writes 1 then 12.5, while null writes only 0, which the
        // reader answers with null.
        when (longitude) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeDouble(longitude)
            }
        }
        parcel.writeDouble(latitude)
        parcel.writeString(expiration)
        // Non-null Booleans take one int, 1 for true and 0 for false, with no presence flag.
        parcel.writeInt(if (enableDisable) 1 else 0)
        parcel.writeString(created)
        parcel.writeString(cardCode)
        when (isIncreasing) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (isIncreasing) 1 else 0)
            }
        }
        // timer, myTimer and expirationTime are Longs and must be read with readLong, not readInt.
        parcel.writeLong(timer)
        parcel.writeInt(if (actived) 1 else 0)
        parcel.writeInt(if (renewal) 1 else 0)
        parcel.writeString(usageToken)
        parcel.writeLong(myTimer)
        parcel.writeLong(expirationTime)
        // This is the last field written, and createFromParcel reads it last with readInt.
        parcel.writeInt(jorneyStatus)
    }
}
