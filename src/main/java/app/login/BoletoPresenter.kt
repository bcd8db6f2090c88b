/*
 * Presenter contract for boleto requests; setContext just forwards to onError, the ScreenListener
 * method that takes a Context.
 */
package app.login

import android.content.Context
import app.ui.base2.ScreenListener
import token.request.TokenRequest

interface BoletoPresenter : ScreenListener<BoletoView> {
    fun requestBoleto(request: TokenRequest)

    fun setContext(context: Context) = onError(context)
}
