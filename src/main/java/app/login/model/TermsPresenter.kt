/*
 * Terms presenter contract; setView just forwards the view to onSuccess from ScreenListener.
 */
package app.login.model

import app.network.payload.UserTokenRequest
import app.ui.base2.ScreenListener

interface TermsPresenter : ScreenListener<TermsView> {
    fun accept(request: UserTokenRequest)

    fun setView(view: TermsView) = onSuccess(view)
}
