/*
 * A Gson-mapped vehicle type (active flag, image, name, type) that can cross components as a
 * Parcelable. The nullable active flag is encoded as a presence int plus a value int before the
 * three strings.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VehicleType(
    @SerializedName(value = "active") var active: Boolean?,
    @SerializedName(value = "image") var image: String?,
    @SerializedName(value = "name") var name: String?,
    @SerializedName(value = "type") var type: String?
) : Parcelable {
    /**
     * Default vehicle: inactive with empty strings, rather than null fields.
     */
    constructor() : this(
        false,
        "",
        "",
        ""
    )

    /**
     * A presence flag of 0 yields active = null without reading a second int, so the strings that
     * follow stay aligned.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * active = true writes 1, 1, and null writes only 0. The three strings then follow in the same
     * order the constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (active != null) 1 else 0)
        active?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(image)
        parcel.writeString(name)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleType> {
        override fun createFromParcel(parcel: Parcel): VehicleType {
            return VehicleType(parcel)
        }

        override fun newArray(size: Int): Array<VehicleType?> {
            return arrayOfNulls(size)
        }
    }
}
