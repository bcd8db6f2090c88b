/*
 * Holds one checkable item with an id, a description and a sequence, parcelled as an int, two
 * strings and an int for isCheck.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("Id") var id: Int = 0,
    @SerializedName("description") var description: String? = "",
    @SerializedName("sequence") var sequence: String? = "",
    var isCheck: Boolean = false
):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = ItemCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(description)
        dest.writeString(sequence)
        // isCheck travels as 1 or 0, and the reader turns any non-zero value into true.
        dest.writeInt(if (isCheck) 1 else 0)

    }

    class ItemCreator() : Parcelable.Creator<Item> {
        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Item {

            // Kotlin evaluates arguments left to right, so the four reads match the write order of
            // id, description, sequence and isCheck.
            return Item(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt() != 0)
        }
    }

}
