/*
 * Starts a boleto request that reports to a BoletoListener and returns its cancellable Disposable.
 */
package app.login

import android.content.Context
import io.reactivex.disposables.Disposable
import token.request.TokenRequest

interface BoletoInteractor {
    fun requestBoleto(context: Context, request: TokenRequest, listener: BoletoListener): Disposable
}
