/*
 * Groups a titled set of Rate entries with a showTitle switch, for Gson parsing and Parcel
 * transfer. The list is written as a null flag, a count, and then each Rate's own writeToParcel
 * output back to back. createFromParcel rebuilds the list by calling Rate.CREATOR that same number
 * of times.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RatesOption(
    @SerializedName("title")
    val title: String? = null,

    @SerializedName("showTitle")
    val showTitle: Boolean = false,

    @SerializedName("rates")
    val rates: ArrayList<Rate>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        //title
        //showTitle
        //rates
        parcel.writeString(title)
        // showTitle is non-null, so it needs no presence flag and takes a single int, 1 or 0.
        parcel.writeInt(if (showTitle) 1 else 0)
        if (rates == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(rates.size)
            for (rate in rates) {
                // Items are written with no marker between them, so each Rate must read back
                // exactly what it writes, or every later item shifts.
                rate.writeToParcel(parcel, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<RatesOption> {
        override fun createFromParcel(`in`: Parcel): RatesOption {
            val title = `in`.readString() //title
            val showTitle = `in`.readInt() != 0 //showTitle
            //rates: presence flag, then size and the items without per-item flags
            val rates = if (`in`.readInt() != 0) {
                var size = `in`.readInt()
                val list = ArrayList<Rate>(size)
                // The loop counts down from the stored size. For example, size 3 calls
                // Rate.CREATOR three times, and size 0 gives an empty list rather than null.
                while (size != 0) {
                    list.add(Rate.CREATOR.createFromParcel(`in`))
                    size--
                }
                list
            } else null
            return RatesOption(title, showTitle, rates)
        }

        override fun newArray(size: Int): Array<RatesOption?> {
            return arrayOfNulls(size)
        }
    }

}
