/*
 * Declares card deletion and registration requests; each reports its outcome to a TicketListener
 * and returns a Disposable that stops its delivery when disposed.
 */
package creditcard.presenter

import android.content.Context
import app.cards.operation.CardDetailsParams
import app.cards.operation.CardOperationParams
import app.maps.listener.TicketListener
import io.reactivex.disposables.Disposable

interface CreditCardInteractor {
    fun deleteCard(context: Context, deleteCardRequest: CardOperationParams, listener: TicketListener): Disposable
    fun registerCard(context: Context, creditCard: CardDetailsParams, listener: TicketListener): Disposable
}
