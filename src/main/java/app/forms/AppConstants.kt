/*
 * Holds shared keys, request codes and a few process-wide mutable values. The string constants
 * name Intent or Bundle entries, so the sender and the receiver must use the same constant. The
 * EXTRA_ names are aliases whose values equal the earlier keys. The small classes are plain
 * holders. The maps tickets, flags and cardStates keep their entries for as long as the process
 * lives, and every screen that reads this object sees the same maps.
 */
package app.forms

import android.os.CountDownTimer
import app.parking.model.CreditType

object AppConstants {
    /**
     * A mutable global: a card type that one screen sets is seen by every later reader until it is
     * reassigned, and it goes back to CARD each time the process starts.
     */
    var currentCardType: CreditType = CreditType.CARD

    const val FORM_PAYMENT_KEY = "form_payment"
    const val SELECTED_CARD_TYPE_KEY = "selectedCardType"
    const val VEHICLE_KEY = "vehicle"
    const val TICKET_KEY = "ticket"
    const val CREDIT_CARD_KEY = "creditCard"
    const val BILLET_KEY = "billet"
    const val EXTRA_PAYMENT_KEY = "EXTRA_PAYMENT"
    const val SINGLE_PASS_KEY = "singlePass"
    const val CARD_DEFAULT_KEY = "cardDefault"
    const val VEHICLE_ENUM_KEY = "VehicleEnum"
    const val IDOSO_BONUS_KEY = "idosoBonus"
    const val ZAE_RATE_KEY = "ZaeRate"
    const val USAGE_HISTORY_KEY = "UsageHistory"
    const val DAYS_QUANTITY_KEY = "quantidadeDias"
    const val POSITION_KEY = "position"
    const val LOCATION_KEY = "location"
    const val LOCATION_VEHICLE_KEY = "location_vehicle"

    const val CARD_TYPE_KEY = "cardType"
    const val BUY_PASS_KEY = "buy_pass"

    // The same keys under the names the confirm, detail and unlock screens read them by.
    const val EXTRA_CREDIT_CARD = CREDIT_CARD_KEY
    /**
     * Equals CARD_TYPE_KEY, so a value put under either name is read back under the other.
     */
    const val EXTRA_TYPE_PAYMENT = CARD_TYPE_KEY
    const val EXTRA_IDOSO_BONUS = IDOSO_BONUS_KEY
    const val EXTRA_COUNT_DAYS = DAYS_QUANTITY_KEY
    const val EXTRA_BIKE_MAC = "bikeMac"
    const val EXTRA_IS_AVULSO = "isAvulso"
    const val EXTRA_UNLOCK_MESSAGE = "unlockMessage"

    const val EDIT_CPF_ACTION = "edit_cpf"

    const val UNLOCK_SUCCESS_ACTION = "unlock_success"
    const val UNLOCK_REQUEST_CODE = 101
    const val CHECKOUT_REQUEST_CODE = 2122

    const val OPEN_RATE_ACTION = "openRate"

    const val REQUEST_CODE_PAYMENT = 11

    const val SLOT_COUNT = 8
    const val BOX_COUNT = 9
    const val DAYS_PER_WEEK = 7
    const val MAX_DAYS = 10
    const val RETRY_COUNT = 4

    const val STATUS_PENDING = 3

    // Keys/constants
    const val RATES_TAB = "Rates"

    const val LAYOUT_COLUMNS = 2
    const val CODE_LENGTH = 7
    const val PIN_LENGTH = 6

    class VehicleRecord(
        var licensePlate: String,
        var active: Boolean = false,
        var quantity: Int = 0,
        var maxQuantity: Int = 15,
        var value: Long = 0L
    ) {
        // The names the parking screen uses: plate is licensePlate and minutes (before expiry)
        // is maxQuantity.
        val plate get() = licensePlate
        val minutes get() = maxQuantity
    }

    class RateFlags(
        var enabled: Boolean = false
    )

    /**
     * Every field is a var, so screens update one ticket in place. The timer field can hold a
     * CountDownTimer, which keeps running until it finishes or is cancelled.
     */
    class ParkingTicket(
        var remainingMillis: Long = 0L,
        var details: TimerDisplay? = TimerDisplay(),
        var durationMillis: Long = 0L,
        var paid: Boolean = false,
        var licensePlate: String,
        var timer: CountDownTimer? = null,
        var endTime: Long = 0L,
        var extra: Long = 0L
    )

    /**
     * Both maps start empty and change only through callers. Because they are built with
     * mutableMapOf, iteration follows insertion order.
     */
    val tickets: MutableMap<String, ParkingTicket> = mutableMapOf()
    val flags: MutableMap<String, RateFlags> = mutableMapOf()

    /** The side a card shows: showingBack, whether it is turning, and how many sides it has. */
    class CardState(val showingBack: Boolean, val flipping: Boolean, val sides: Int)

    /** The last shown side of each card, by its id (a plate). */
    @JvmField
    val cardStates: MutableMap<String, CardState> = mutableMapOf()
}
