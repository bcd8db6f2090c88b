/*
 * Ticket and bike-station operations with integer codes, Parcelable by constant name.
 */
package app.parking.model

import android.os.Parcel
import android.os.Parcelable

enum class TicketOperation(val code: Int) : Parcelable {

    /**
     * Codes are not unique: NOVO_TICKET and CADASTRAR both use -1, so code alone cannot identify a
     * constant.
     */
    LISTA_STATION(8),
    DESATIVAR(5),
    IRREGULAR(9),
    RENOVAR(6),
    CANCELAR_RENOVACAO(7),
    ATIVAR(1),
    NOVO_TICKET(-1),
    CADASTRAR(-1),
    UNLOCK(-2),
    FINISH(-3),
    SINGLE_PASS(-4),
    BUY_PASS(-5),
    UNLOCK_OUTSIDE(-6),
    UNLOCK_BLUETOOTH(-7),
    LIST_STATION_BIKE(-8),
    RETIRAR_STATION_BIKE(-9),
    RESERVAR_STATION_BIKE(-10),
    CANCELAR_STATION_BIKE(-11);


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the name keeps NOVO_TICKET and CADASTRAR apart, which their shared code would
        // not do.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<TicketOperation> {
        override fun createFromParcel(parcel: Parcel): TicketOperation {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TicketOperation?> {
            return arrayOfNulls(size)
        }
    }
}
