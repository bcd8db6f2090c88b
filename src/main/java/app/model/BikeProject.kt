/*
 * Bundles a bike project's rate lists, problems, optional Kml data and enterprise tokens so that
 * Gson can fill it from JSON and Android can parcel it. writeToParcel and the Parcel constructor
 * must match field by field: the nullable rate list, problems, Kml, enterprises and then zaeRates.
 * The constructor body reads zaeRates after the primary constructor has used up the first four. A
 * new field has to be written and read at the same position in both.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BikeProject(
    @SerializedName("rate") var rate : ArrayList<Rate>? = ArrayList(),
    @SerializedName("problems") var problems: MutableList<Problem> = ArrayList(),
    @SerializedName("kml") var kml: Kml? = null,
    @SerializedName("enterprise") val enterprises: MutableList<NamedToken> = ArrayList()
) : Parcelable {
    /**
     * Parking rates of the bike project; they come after the enterprises in the parcel.
     */
    @SerializedName("zaeRates")
    var zaeRates: ArrayList<Rate>? = null

    /**
     * The argument expressions run left to right against one parcel, so their order is the wire
     * order. A rate flag of 0 means no size or elements follow, and rate becomes null. Problems
     * and enterprises always carry a size, so an empty list reads back as empty.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<Rate>(size).apply { repeat(size) { add(Rate.CREATOR.createFromParcel(parcel)) } }
        } else {
            null
        },
        kotlin.run {
            val size = parcel.readInt()
            ArrayList<Problem>(size).apply { repeat(size) { add(Problem.CREATOR.createFromParcel(parcel)) } }
        },
        if (parcel.readInt() != 0) kotlinx.parcelize.parcelableCreator<Kml>().createFromParcel(parcel) else null,
        kotlin.run {
            val size = parcel.readInt()
            ArrayList<NamedToken>(size).apply { repeat(size) { add(NamedToken.CREATOR.createFromParcel(parcel)) } }
        }) {
        zaeRates = parcel.createTypedArrayList(Rate.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable rate list: presence flag, then size and elements
        val rate = rate
        if (rate != null) {
            parcel.writeInt(1)
            parcel.writeInt(rate.size)
            for (item in rate) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(problems.size)
        for (problem in problems) {
            problem.writeToParcel(parcel, 0)
        }
        val kml = kml
        if (kml != null) {
            parcel.writeInt(1)
            kml.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(enterprises.size)
        for (enterprise in enterprises) {
            enterprise.writeToParcel(parcel, 0)
        }
        // writeTypedList stores -1 for a null list, and createTypedArrayList turns that back into
        // null.
        parcel.writeTypedList(zaeRates)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BikeProject> {
        override fun createFromParcel(parcel: Parcel): BikeProject {
            return BikeProject(parcel)
        }

        override fun newArray(size: Int): Array<BikeProject?> {
            return arrayOfNulls(size)
        }
    }
}
