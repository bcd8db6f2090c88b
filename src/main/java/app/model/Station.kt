/*
 * Holds one bike station as Gson parses it from JSON, and passes it between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel must stay in lockstep. writeToParcel puts
 * the fields out in declaration order, with an int flag before each nullable number, boolean or
 * nested object (1 for present, 0 for null), and the position list goes out as a count followed by
 * each element. The Parcel constructor reads them back in that same order, and CREATOR is what
 * Android calls to rebuild a Station.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Station(
	@SerializedName("address") var address: String?,
	@SerializedName("availableSpot") var availableSpot: Long?,
	@SerializedName("bikeMaintenanceQuantity") var bikeMaintenanceQuantity: Int?,
	@SerializedName("bikeQuantity") var bikeQuantity: Int?,
	@SerializedName("childrensStation") var childrensStation: Boolean?,
	@SerializedName("distance") var distance: String?,
	@SerializedName("isFavoriteStation") var isFavoriteStation: Boolean?,
	@SerializedName("latitude") var latitude: Double?,
	@SerializedName("longitude") var longitude: Double?,
	@SerializedName("name") var name: String?,
	@SerializedName("position") var position: ArrayList<Position>,
	@SerializedName("stationCapacity") var stationCapacity: Long?,
	@SerializedName("stationId") var stationId: Long?,
	@SerializedName("stationStatus") var stationStatus: Status2?
) : Parcelable {
	
	/**
	 * Gives empty defaults to every field except stationStatus, which stays null; Gson uses a
	 * no-argument constructor when a class has one, so any field missing from the JSON keeps these
	 * values.
	 */
	constructor() : this(
		address = "",
		availableSpot = 0,
		bikeMaintenanceQuantity = 0,
		bikeQuantity = 0,
		childrensStation = false,
		distance = "",
		isFavoriteStation = false,
		latitude = 0.0,
		longitude = 0.0,
		name = "",
		position = ArrayList(),
		stationCapacity = 0,
		stationId = 0,
		stationStatus = null
	)
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}
	
	/**
	 * A flag int of 0 means no value follows, so the field becomes null and nothing more is read
	 * for it; booleans travel as ints, so 1 becomes true. A position count of 2 leads to exactly
	 * two Position.CREATOR reads. Adding, removing or reordering a read here without the same
	 * change in writeToParcel shifts every later read.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readLong() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		if (parcel.readInt() != 0) parcel.readDouble() else null,
		if (parcel.readInt() != 0) parcel.readDouble() else null,
		parcel.readString(),
		parcel.readInt().let { size -> ArrayList<Position>(size).apply { repeat(size) { add(Position.CREATOR.createFromParcel(parcel)) } } },
		if (parcel.readInt() != 0) parcel.readLong() else null,
		if (parcel.readInt() != 0) parcel.readLong() else null,
		if (parcel.readInt() != 0) Status2.CREATOR.createFromParcel(parcel) else null
	)
	
	/**
	 * Strings get no flag because writeString records null itself; every other nullable gets a 1
	 * or 0 marker first. Each !! re-reads a mutable property after its null check, because Kotlin
	 * cannot smart-cast a var.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(address)
		if (availableSpot != null) {
			parcel.writeInt(1)
			parcel.writeLong(availableSpot!!)
		} else {
			parcel.writeInt(0)
		}
		if (bikeMaintenanceQuantity != null) {
			parcel.writeInt(1)
			parcel.writeInt(bikeMaintenanceQuantity!!)
		} else {
			parcel.writeInt(0)
		}
		if (bikeQuantity != null) {
			parcel.writeInt(1)
			parcel.writeInt(bikeQuantity!!)
		} else {
			parcel.writeInt(0)
		}
		if (childrensStation != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (childrensStation == true) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(distance)
		if (isFavoriteStation != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (isFavoriteStation == true) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		if (latitude != null) {
			parcel.writeInt(1)
			parcel.writeDouble(latitude!!)
		} else {
			parcel.writeInt(0)
		}
		if (longitude != null) {
			parcel.writeInt(1)
			parcel.writeDouble(longitude!!)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(name)
		// The count comes before the elements so the reader knows how many Position records
		// follow; an empty list writes only 0.
		parcel.writeInt(position.size)
		position.forEach {
			it.writeToParcel(parcel, 0)
		}
		if (stationCapacity != null) {
			parcel.writeInt(1)
			parcel.writeLong(stationCapacity!!)
		} else {
			parcel.writeInt(0)
		}
		if (stationId != null) {
			parcel.writeInt(1)
			parcel.writeLong(stationId!!)
		} else {
			parcel.writeInt(0)
		}
		// A null status writes only the 0 flag, so the reader skips Status2 parsing entirely.
		if (stationStatus != null) {
			parcel.writeInt(1)
			stationStatus!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	/**
	 * The Parcelable contract requires this name; newArray returns an array of nulls for the
	 * framework to fill.
	 */
	companion object CREATOR : Parcelable.Creator<Station> {
		override fun createFromParcel(parcel: Parcel): Station {
			return Station(parcel)
		}

		override fun newArray(size: Int): Array<Station?> {
			return arrayOfNulls(size)
		}
	}
}

/**
 * A ride's destination station has the same shape as its origin station.
 */
typealias Station2 = Station
