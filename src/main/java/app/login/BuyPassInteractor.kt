/*
 * Starts a buy-pass request from card token params, reporting to a BuyPassListener and returning a
 * Disposable.
 */
package app.login

import android.content.Context
import app.cards.request.CardTokenParams
import io.reactivex.disposables.Disposable

interface BuyPassInteractor {
    fun requestBuyPass(context: Context, request: CardTokenParams, listener: BuyPassListener): Disposable
}
