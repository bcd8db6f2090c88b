/*
 * Callback that reports which credit card the user picked in a dialog.
 */
package app.dialog

import app.model.CreditCard

interface PaymentSelectionListener {
    fun onSelected(card: CreditCard)
}
