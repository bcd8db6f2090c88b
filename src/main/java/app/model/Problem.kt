/*
 * Holds a problem with an id, a title and a list of Item entries. It parcels them as id, title,
 * item count, then each Item in sequence.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Problem(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("items")
    var items: List<Item> = arrayListOf(),
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeInt(items.size)
        // CREATOR reads each Item back with Item.CREATOR in this order, using the count written
        // above to know how many to read.
        items.forEach {
            it.writeToParcel(parcel,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Problem> {
        override fun createFromParcel(parcel: Parcel): Problem {
            val _id = parcel.readInt()
            val _title = parcel.readString()
            val tempItemsSize = parcel.readInt()
            val _items = arrayListOf<Item>()
            (1..tempItemsSize).forEach{ _ ->
                _items.add(Item.CREATOR.createFromParcel(parcel))
            }
            // title was written from a non-null String, so the forced unwrap holds for parcels
            // from writeToParcel.
            return Problem(_id, _title!!, _items)
        }

        override fun newArray(size: Int): Array<Problem?> {
            return arrayOfNulls(size)
        }
    }

}
