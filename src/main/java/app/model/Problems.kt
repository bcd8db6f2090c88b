/*
 * Holds two optional lists of BikeProblem, one for bikes and one for stations. Each list is
 * parcelled as a presence flag, then a size, then the elements. createFromParcel reads the bike
 * list first and the station list second, mirroring writeToParcel, so null stays null instead of
 * becoming an empty list.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Problems(
    @SerializedName("bikeProblems")
    var bikeProblems: List<BikeProblem>? = null,
    @SerializedName("stationProblems")
    var stationProblems: List<BikeProblem>? = null,
): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A list of two writes 1, 2, then both elements, while null writes a single 0. An empty
        // list writes 1, 0 and reads back as empty, not null.
        bikeProblems?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach{ problem ->
                problem.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        stationProblems?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach{ problem ->
                problem.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Problems(bikeProblem=$bikeProblems, stationProblems=$stationProblems)"
    }

    companion object CREATOR : Parcelable.Creator<Problems> {
        override fun createFromParcel(parcel: Parcel): Problems {
            // Each element is read by BikeProblem.createFromParcel. It must use exactly what its
            // writeToParcel wrote, or the station list is read from the wrong position.
            val _bikeProblems = if(parcel.readInt() != 0){
                val bpSize = parcel.readInt()
                val bpArray: ArrayList<BikeProblem> = arrayListOf()

                (1..bpSize).forEach{  _ ->
                    bpArray.add(BikeProblem.createFromParcel(parcel))
                }

                bpArray
            } else {
                null
            }

            val _stationProblems = if(parcel.readInt() != 0){
                val spSize = parcel.readInt()
                val spArray: ArrayList<BikeProblem> = arrayListOf()

                (1..spSize).forEach{  _ ->
                    spArray.add(BikeProblem.createFromParcel(parcel))
                }

                spArray
            } else {
                null
            }

            return Problems(_bikeProblems, _stationProblems)
        }

        override fun newArray(size: Int): Array<Problems?> {
            return arrayOfNulls(size)
        }
    }
}
