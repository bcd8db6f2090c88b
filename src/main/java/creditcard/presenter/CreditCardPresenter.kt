/*
 * Screen presenter contract for CreditCardView, adding the delete and register card actions the
 * screen triggers.
 */
package creditcard.presenter

import app.cards.operation.CardDetailsParams
import app.cards.operation.CardOperationParams
import app.ui.base2.ScreenListener

interface CreditCardPresenter : ScreenListener<CreditCardView> {
    fun deleteCard(deleteCardRequest: CardOperationParams)
    fun registerCard(creditCard: CardDetailsParams)
}
