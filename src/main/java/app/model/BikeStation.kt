/*
 * Holds a station record whose fields are mapped from JSON by Gson's @SerializedName keys, and
 * lets it pass between Android components as a Parcelable. writeToParcel flattens the fields in
 * declaration order, and BikeStationCreator.createFromParcel reads them back in exactly that
 * order, so the two must change together whenever a field is added, removed or moved. Nullable
 * numbers and flags carry a presence marker, strings are written directly, and the position list
 * is written as a count followed by each item.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BikeStation(
    @SerializedName("stationStatus") val stationStatus: String? = "",
    @SerializedName("stationId") val stationId: Int? = 0,
    @SerializedName("stationCapacity") val stationCapacity: Int? = 0,
    @SerializedName("name") val name: String? = "",
    @SerializedName("distance") val distance: String? = "",
    @SerializedName("longitude") val longitude: Double? = 0.0,
    @SerializedName("latitude") val latitude: Double? = 0.0,
    @SerializedName("isFavoriteStation") val isFavoriteStation: Boolean? = false,
    @SerializedName("childrensStation") val childrensStation: Boolean? = false,
    @SerializedName("bikeQuantity") val bikeQuantity: Int? = 0,
    @SerializedName("bikeMaintenanceQuantity") val bikeMaintenanceQuantity: Int? = 0,
    @SerializedName("availableSpot") val availableSpot: Int? = 0,
    @SerializedName("position") val position: ArrayList<Position> = ArrayList(),
    @SerializedName("address") val address: String? = ""
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = BikeStationCreator()
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class BikeStationCreator : Parcelable.Creator<BikeStation> {
        /**
         * Reads every field in the order writeToParcel wrote it. Each marker int is consumed
         * first, and a 0 marker yields null and skips the value read. For example, stationId
         * written as 1, 42 comes back as 42, while a lone 0 comes back as null rather than the
         * constructor default of 0.
         */
        override fun createFromParcel(parcel: Parcel): BikeStation {
            return BikeStation(
                stationStatus = parcel.readString(),
                stationId = if (parcel.readInt() != 0) parcel.readInt() else null,
                stationCapacity = if (parcel.readInt() != 0) parcel.readInt() else null,
                name = parcel.readString(),
                distance = parcel.readString(),
                longitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
                latitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
                isFavoriteStation = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                childrensStation = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                bikeQuantity = if (parcel.readInt() != 0) parcel.readInt() else null,
                bikeMaintenanceQuantity = if (parcel.readInt() != 0) parcel.readInt() else null,
                availableSpot = if (parcel.readInt() != 0) parcel.readInt() else null,
                // The list is stored as its size followed by the items, without per-item markers
                position = run {
                    // With two positions the writer emitted 2 and then both items. The loop counts
                    // 2 to 1 to 0 and reads each item through Position.CREATOR, consuming what
                    // item.writeToParcel wrote.
                    var count = parcel.readInt()
                    val list = ArrayList<Position>(count)
                    while (count != 0) {
                        list.add(Position.CREATOR.createFromParcel(parcel) as Position)
                        count--
                    }
                    list
                },
                address = parcel.readString()
            )
        }

        /**
         * Lets the framework allocate typed arrays when several stations are read from a parcel.
         */
        override fun newArray(size: Int): Array<BikeStation?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stationStatus)
        // Nullable values are preceded by 1 when present, or written as a single 0 when null
        if (stationId != null) {
            dest.writeInt(1)
            dest.writeInt(stationId)
        } else {
            dest.writeInt(0)
        }
        if (stationCapacity != null) {
            dest.writeInt(1)
            dest.writeInt(stationCapacity)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(name)
        dest.writeString(distance)
        if (longitude != null) {
            dest.writeInt(1)
            dest.writeDouble(longitude)
        } else {
            dest.writeInt(0)
        }
        if (latitude != null) {
            dest.writeInt(1)
            dest.writeDouble(latitude)
        } else {
            dest.writeInt(0)
        }
        if (isFavoriteStation != null) {
            dest.writeInt(1)
            // Booleans are stored as an int 1 or 0 after the presence marker, so a false flag
            // writes 1, 0 and a null flag writes just 0.
            dest.writeInt(if (isFavoriteStation) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (childrensStation != null) {
            dest.writeInt(1)
            dest.writeInt(if (childrensStation) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (bikeQuantity != null) {
            dest.writeInt(1)
            dest.writeInt(bikeQuantity)
        } else {
            dest.writeInt(0)
        }
        if (bikeMaintenanceQuantity != null) {
            dest.writeInt(1)
            dest.writeInt(bikeMaintenanceQuantity)
        } else {
            dest.writeInt(0)
        }
        if (availableSpot != null) {
            dest.writeInt(1)
            dest.writeInt(availableSpot)
        } else {
            dest.writeInt(0)
        }
        // The count goes before the items because the reader sizes its list and drives its loop
        // from it; an empty list writes just 0.
        dest.writeInt(position.size)
        for (item in position) {
            item.writeToParcel(dest, 0)
        }
        // address is written last, so it is also the last value createFromParcel reads.
        dest.writeString(address)
    }

}
