/*
 * Payment modes keyed by short codes; DEFAULT carries an empty code.
 */
package app.parking.model

import java.io.Serializable

 enum class PaymentMode(val code: String): Serializable {
    DEFAULT(""),
    CREDIT("A"),
    BONUS("B"),
    CARD("C"),
    BILLET("D"),
    TARIFF("T"),
    WALLET_RENVAVEX("E")

}
