/*
 * Presenter contract for buy-pass requests; unlike BoletoPresenter it declares no setContext.
 */
package app.login

import app.cards.request.CardTokenParams
import app.ui.base2.ScreenListener

interface BuyPassPresenter : ScreenListener<BuyPassView> {
    fun requestBuyPass(request: CardTokenParams)
}
