/*
 * Holds a user token, an optional Layout and a nullable hasSelfie flag, which Gson parses and
 * which is passed as a Parcelable. The Layout is nested inside this object's Parcel behind a
 * presence int, and hasSelfie uses a presence-then-value pair of ints. createFromParcel must read
 * these in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Selfie(
        @SerializedName("userToken")
        var userToken: String? = "",

        @SerializedName("layout")
        var layout: Layout? = null,

        @SerializedName("hasSelfie")
        val hasSelfie: Boolean? = false
) : Parcelable{
        /** Whether the user must take the selfie: hasSelfie. */
        val required get() = hasSelfie


        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                //userToken
                //layout
                //hasSelfie
                parcel.writeString(userToken)
                if(layout == null){
                        parcel.writeInt(0)
                } else{
                        parcel.writeInt(1)
                        // The safe call is there because layout is a var and cannot be smart-cast.
                        // Layout writes its fields inline right after the flag, so Layout.CREATOR
                        // must read exactly those bytes before hasSelfie is read.
                        layout?.writeToParcel(parcel, 0)
                }
                if(hasSelfie != null) {
                        parcel.writeInt(1)
                        // For example, hasSelfie=false writes 1 then 0, while null writes only 0,
                        // which createFromParcel turns back into null.
                        parcel.writeInt(if (hasSelfie) 1 else 0)
                } else
                        parcel.writeInt(0)
        }

        companion object CREATOR : Parcelable.Creator<Selfie>{
                override fun createFromParcel(`in`: Parcel): Selfie{
                        return Selfie(
                            `in`.readString(), //userToken
                            if(`in`.readInt() != 0) Layout.CREATOR.createFromParcel(`in`) else null, //layout
                            if(`in`.readInt() != 0) `in`.readInt() != 0 else null //hasSelfie
                        )
                }

                override fun newArray(size: Int): Array<Selfie?>{
                        return arrayOfNulls(size)
                }
        }

}
