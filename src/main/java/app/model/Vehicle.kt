/*
 * Holds one vehicle record from JSON, plus values set on the device, and carries it between
 * Android components as a Parcelable. Every constructor parameter has a default, so Kotlin also
 * emits a no-argument constructor, which Gson can use so that missing JSON fields keep these
 * defaults. writeToParcel and the Parcel constructor must handle the primary-constructor fields in
 * the same order with the same markers: a 1/0 flag before each nullable number, boolean, nested
 * object or list, and none before strings. Properties declared in the class body, qrCode and the
 * alias getters among them, take no part in the data-class equals, hashCode, toString or copy.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Vehicle(
	@SerializedName("vehicleToken") var vehicleToken: String? = "",
	@SerializedName("type") var type: String? = "",
	@SerializedName("parkMessage") var parkMessage: ParkMessage? = null,
	@SerializedName("model") var model: String? = "",
	@SerializedName("lockerVersion") var lockerVersion: Int? = 0,
	@SerializedName("licensePlate") var licensePlate: String? = "",
	@SerializedName("defaultCar") var defaultCar: Boolean? = false,
	@SerializedName("brand") var brand: String? = "",
	@SerializedName("lastActivation") var lastActivation: String? = "",
	@SerializedName("mac") var mac: String? = "",
	@SerializedName("vehicleType") var vehicleType: String? = "",
	@SerializedName("date") var date: String? = "",
	@SerializedName("expirationDate") var expirationDate: String? = "",
	@SerializedName("quantity") var quantity: String? = "",
	@SerializedName("valueString") var valueString: String? = "",
	@SerializedName("rates") var rates: ArrayList<Rate>? = ArrayList(),
	@SerializedName("ratesGPS") var ratesGPS: ArrayList<Rate>? = ArrayList(),
	@SerializedName("usage") var usage: ParkingUsage? = null,
	var name: String? = "",
	var vehiclePlate: String? = "",
	var lastActivity: String? = "",
	var active: String? = "",
	var cadastrado: Boolean = false,
	var semCadastro: Boolean = false ,
	var msgUsuario: String? = "",
	var nomePlaca: String? = "",
	var totalBonus: Int? = 0,
	var chronometer: Int? = 0,
	var ticket: Boolean? = false,
	var singlePass: Boolean = false,
	var hourAlarm: Long? = 0,
	var openDetail: Boolean = false,
) : Parcelable {
	// The names some screens use: plate is licensePlate, plan and parkingUsage are usage,
	// registered is cadastrado, macAddress is mac.
	val plate get() = licensePlate
	val plan get() = usage
	val parkingUsage get() = usage
	// Setting registered writes straight into cadastrado, so the change shows up in the parcel and
	// in equals.
	var registered: Boolean
		get() = cadastrado
		set(value) { cadastrado = value }
	val macAddress get() = mac

	/** The code printed on a bike, matched against the scanned QR code; not carried in the parcel. */
	@SerializedName("qrCode")
	var qrCode: String? = null

	// Returns 0 because no field holds a file descriptor.
	override fun describeContents(): Int {
		return 0
	}
	
	// Each list read takes two ints. The first is the presence flag, and the second is the element
	// count, read once when the range is built. For example, flag 1 then count 3 reads three Rate
	// records, while flag 0 leaves the list null and reads no count. Nullable Ints, Booleans and
	// the Long hourAlarm follow the same flag-then-value pattern, and qrCode is never read.
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) ParkMessage.createFromParcel(parcel) else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(), parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) ArrayList<Rate>(1).apply { for (i in 0 until parcel.readInt()) { Rate.createFromParcel(parcel).also { add(it) } } } else null,
		if (parcel.readInt() != 0) ArrayList<Rate>(1).apply { for (i in 0 until parcel.readInt()) { Rate.createFromParcel(parcel).also { add(it) } } } else null,
		if (parcel.readInt() != 0) ParkingUsage.createFromParcel(parcel) else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readInt() != 0,
		parcel.readInt() != 0,
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		parcel.readInt() != 0,
		if (parcel.readInt() != 0) parcel.readLong() else null,
		parcel.readInt() != 0
	)
	
	// Values go out in primary-constructor order. Strings rely on writeString to encode null, and
	// each !! re-reads a mutable property after its null check, because Kotlin cannot smart-cast a
	// var.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(vehicleToken)
		parcel.writeString(type)
		if (parkMessage != null) {
			parcel.writeInt(1)
			parkMessage!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(model)
		if (lockerVersion != null) {
			parcel.writeInt(1)
			parcel.writeInt(lockerVersion!!)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(licensePlate)
		if (defaultCar != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (defaultCar == true) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(brand)
		parcel.writeString(lastActivation)
		parcel.writeString(mac)
		parcel.writeString(vehicleType)
		parcel.writeString(date)
		parcel.writeString(expirationDate)
		parcel.writeString(quantity)
		parcel.writeString(valueString)

		// A null list writes only the 0 flag, while an empty list writes 1 and then 0, so the
		// reader restores an empty list rather than null.
		if (rates != null) {
			parcel.writeInt(1)
			parcel.writeInt(rates!!.size)
			rates!!.forEach{
				it.writeToParcel(parcel, 0)
			}
		}else{
			parcel.writeInt(0)
		}

		if (ratesGPS != null) {
			parcel.writeInt(1)
			parcel.writeInt(ratesGPS!!.size)
			ratesGPS!!.forEach{
				it.writeToParcel(parcel, 0)
			}
		}else{
			parcel.writeInt(0)
		}

		if (usage != null) {
			parcel.writeInt(1)
			usage!!.writeToParcel(parcel, 0)
		}else {
			parcel.writeInt(0)
		}

		parcel.writeString(name)
		parcel.writeString(vehiclePlate)
		parcel.writeString(lastActivity)
		parcel.writeString(active)
		// These non-null Booleans are written as a bare 1 or 0 with no presence flag, and the
		// reader turns each back with != 0.
		parcel.writeInt(if (cadastrado) 1 else 0)
		parcel.writeInt(if (semCadastro) 1 else 0)

		parcel.writeString(msgUsuario)
		parcel.writeString(nomePlaca)

		if (totalBonus != null) {
			parcel.writeInt(1)
			parcel.writeInt(totalBonus!!)
		} else {
			parcel.writeInt(0)
		}
		if (chronometer != null) {
			parcel.writeInt(1)
			parcel.writeInt(chronometer!!)
		} else {
			parcel.writeInt(0)
		}
		if (ticket != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (ticket == true) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeInt(if (singlePass) 1 else 0)
		if (hourAlarm != null) {
			parcel.writeInt(1)
			parcel.writeLong(hourAlarm!!)
		} else {
			parcel.writeInt(0)
		}
		// openDetail is the last value written, and the reader's final readInt must stay paired
		// with it.
		parcel.writeInt(if (openDetail) 1 else 0)
	}
	
	// The Parcelable contract requires this name; newArray returns an array of nulls for the
	// framework to fill.
	companion object CREATOR : Parcelable.Creator<Vehicle> {
		override fun createFromParcel(parcel: Parcel): Vehicle {
			return Vehicle(parcel)
		}
		
		override fun newArray(size: Int): Array<Vehicle?> {
			return arrayOfNulls(size)
		}
	}
}
