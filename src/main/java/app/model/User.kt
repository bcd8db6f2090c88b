/*
 * Maps a user's account data from JSON through Gson's serialized names and moves it between
 * Android components as a Parcelable. writeToParcel writes the constructor properties one after
 * another, and UserCreator reads them back in exactly that order, so the two sequences must change
 * together. Nullable numbers, flags and nested objects are written as a presence int followed by
 * the value, while strings carry their own null. The aliases and the two body properties are not
 * in the parcel, and the data class's equals, hashCode, copy and toString ignore them too.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * The parameter order here is the same order the creator passes values positionally, so adding or
 * moving a parameter means changing both parcel methods at the same place.
 */
data class User(
        @SerializedName("userToken") var userToken: String? = "",
        @SerializedName("profileImage") var profileImage: String? = "",
        @SerializedName("dob") var dob: String? = "",
        @SerializedName("cpf") var cpf: String? = "",
        @SerializedName("cnpj") var cnpj: String? = "",
        @SerializedName("name") var name: String? = "",
        @SerializedName("address") var address: Address? = null,
        @SerializedName("isEmailValidated") var isEmailValidated: Boolean? = false,
        @SerializedName("isCnpj") var isCnpj: Boolean? = false,
        @SerializedName("isCpfValidated") var isCpfValidated: Boolean? = false,
        @SerializedName("isCellphoneValidated") var isCellphoneValidated: Boolean? = false,
        @SerializedName("isEnableToUpdate") var isEnableToUpdate: Boolean? = false,
        @SerializedName("imei") var imei: String? = "",
        @SerializedName("email") var email: String? = "",
        @SerializedName("cellphone") var cellphone: String? = "",
        @SerializedName("credit") var credit: String? = "",
        @SerializedName("creditCadValue") var creditCadValue: Double? = 0.0,
        @SerializedName("creditValue") var creditValue: Double? = 0.0,
        @SerializedName("creditCad") var creditCad: String? = "",
        @SerializedName("balance") var balance: String? = "",
        @SerializedName("globalId") var globalId: String? = "",
        @SerializedName("imageVersion") var imageVersion: String? = "",
        @SerializedName("projectImage") var projectImage: String? = "",
        @SerializedName("userType") var userType: Int? = 0,
        @SerializedName("globalIdEmpresa") var globalIdEmpresa: Int? = 0,
        @SerializedName("WalletRenvavex") var walletRenvavex: WalletRenvavex? = null,
        @SerializedName("legalAgreement") var legalAgreement: LegalAgreement? = LegalAgreement(),
        @SerializedName("irregularityPopup") var irregularityPopup: IrregularityPopup? = null,
        @SerializedName("Selfie") var selfie: Selfie? = null

) : Parcelable {
    // The names some screens use for the fields above.
    val id get() = globalId
    val credits get() = credit
    val wallet get() = walletRenvavex
    val selfieStatus get() = selfie
    val userName get() = name
    val phone get() = cellphone
    val birthDate get() = dob
    val emailVerified get() = isEmailValidated
    val phoneVerified get() = isCellphoneValidated
    val cpfVerified get() = isCpfValidated
    // Unlike the read-only aliases above, this one can be set, and setting it writes straight into
    // profileImage.
    var profilePicture: String?
        get() = profileImage
        set(value) { profileImage = value }

    /** A foreign user identifies by passport instead of CPF; not carried in the parcel. */
    @SerializedName("isForeigner")
    var isForeigner: Boolean? = null

    // Because isForeigner and passport live in the class body, a User rebuilt from a parcel or
    // made by copy() has both as null, even when the source had values.
    @SerializedName("passport")
    var passport: String? = null


    /**
     * Returns 0, as this object writes no file descriptors to the [Parcel].
     *
     * @return Always 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a [Parcel].
     *
     * Each nullable field is preceded by a flag: 1 when a value follows, 0 when it is null.
     *
     * @param dest  The [Parcel] to be written to.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString stores null by itself, so the string fields need no presence flag.
        dest.writeString(userToken)
        dest.writeString(profileImage)
        dest.writeString(dob)
        dest.writeString(cpf)
        dest.writeString(cnpj)
        dest.writeString(name)
        // The nested address is written inline with flags 0 after a presence int, and the reader
        // checks that int before it calls Address's creator.
        if (address != null) {
            dest.writeInt(1)
            address!!.writeToParcel(dest, /*flags*/  0)
        } else {
            dest.writeInt(0)
        }
        if (isEmailValidated == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // For example, true writes 1 then 1, false writes 1 then 0, and null writes a single
            // 0. The reader must therefore read the second int only when the first is non-zero.
            dest.writeInt(if (isEmailValidated!!) 1 else 0)
        }
        if (isCnpj == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isCnpj!!) 1 else 0)
        }
        if (isCpfValidated == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isCpfValidated!!) 1 else 0)
        }
        if (isCellphoneValidated == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isCellphoneValidated!!) 1 else 0)
        }
        if (isEnableToUpdate == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isEnableToUpdate!!) 1 else 0)
        }
        dest.writeString(imei)
        dest.writeString(email)
        dest.writeString(cellphone)
        dest.writeString(credit)
        // The double fields follow the same pattern: creditValue = 12.5 writes the int 1 and then
        // the double 12.5, while null writes only the int 0.
        if (creditCadValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(creditCadValue!!)
        }
        if (creditValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(creditValue!!)
        }
        dest.writeString(creditCad)
        dest.writeString(balance)
        dest.writeString(globalId)
        dest.writeString(imageVersion)
        dest.writeString(projectImage)
        // userType and globalIdEmpresa are nullable Ints, so their flag is needed to tell null
        // apart from a real 0.
        if (userType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(userType!!)
        }
        if (globalIdEmpresa == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(globalIdEmpresa!!)
        }
        // The four nested objects are written in this fixed order: wallet, legal agreement,
        // irregularity popup, selfie. The creator reads them in the same sequence.
        if (walletRenvavex != null) {
            dest.writeInt(1)
            walletRenvavex!!.writeToParcel(dest, /*flags*/  0)
        } else {
            dest.writeInt(0)
        }
        // A null legalAgreement is written as 0 and comes back as an explicit null argument, not
        // as the constructor's default LegalAgreement().
        if (legalAgreement != null) {
            dest.writeInt(1)
            legalAgreement!!.writeToParcel(dest, /*flags*/  0)
        } else {
            dest.writeInt(0)
        }
        if (irregularityPopup != null) {
            dest.writeInt(1)
            irregularityPopup!!.writeToParcel(dest, /*flags*/  0)
        } else {
            dest.writeInt(0)
        }
        if (selfie != null) {
            dest.writeInt(1)
            selfie!!.writeToParcel(dest, /*flags*/  0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = UserCreator()
    }

    internal class UserCreator : Parcelable.Creator<User> {
        override fun createFromParcel(source: Parcel): User {
            // The values are passed positionally, and each read advances the parcel. A single
            // extra or missing read shifts every later field onto the wrong data.
            return User(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) {
                        // Address is rebuilt through the creator that parcelize's
                        // parcelableCreator returns for that type, not through a CREATOR field
                        // like the other nested types use.
                        kotlinx.parcelize.parcelableCreator<Address>().createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        // A stored 1 becomes true and a stored 0 becomes false, which reverses the
                        // mapping used in writeToParcel.
                        source.readInt() != 0
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt() != 0
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt() != 0
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt() != 0
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt() != 0
                    } else {
                        null
                    },
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) {
                        // readDouble here consumes exactly the double that writeToParcel wrote
                        // after its flag.
                        source.readDouble()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readDouble()
                    } else {
                        null
                    },
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        // Each nested type's own CREATOR reads the fields that its writeToParcel
                        // put inline into this same parcel.
                        WalletRenvavex.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        LegalAgreement.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        IrregularityPopup.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        Selfie.CREATOR.createFromParcel(source)
                    } else {
                        null
                    })
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to fill when
         * it unparcels arrays of User.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
