/*
 * Carries an image id, an id and three text fields, and parcels them as two ints followed by three
 * strings in declaration order, which OptionCreator reads back in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Option(
        @SerializedName("image") val image: Int = 0,
        @SerializedName("Id") var id: Int = 0,
        @SerializedName("title") var title: String = "",
        @SerializedName("subTitle") var subTitle: String = "",
        @SerializedName("badge") var badge: String = ""
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = OptionCreator()
    }
    override fun describeContents(): Int {
        return 0
    }

    class OptionCreator : Parcelable.Creator<Option?> {
        /**
         * The non-null assertions hold for parcels produced by writeToParcel, which only ever
         * writes the non-null String fields; a null string in one of those slots would throw here.
         */
        override fun createFromParcel(source: Parcel): Option {
            return Option(
                image = source.readInt(),
                id = source.readInt(),
                title = source.readString()!!,
                subTitle = source.readString()!!,
                badge = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Option?>? {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(image)
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(subTitle)
        dest.writeString(badge)
    }
}
