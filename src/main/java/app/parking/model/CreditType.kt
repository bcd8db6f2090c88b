/*
 * Credit types, each built with an integer that the enum does not keep.
 */
package app.parking.model

enum class CreditType(value: Int) {
    CREDITS(0),
    CARD(1),
    REDITS_ELDERLY(2),
    BILL(3),
    TARIFF(4)
}
