/*
 * Links the reset screen to the interactor: requestReset turns on loading and starts the request,
 * and the listener callbacks turn loading off and pass the response or error to the view. The view
 * and context are lateinit, so onSuccess(view) and onError(context) must run before requestReset.
 */
package app.login.model

import android.content.Context
import app.api.model.NewPasswordResponseHolder
import app.model.ErrorMessage
import app.network.payload.EmailRequest

class ForgotPasswordPresenterImpl : ForgotPasswordPresenter,
    ForgotPasswordInteractor.ForgotPasswordListener {

    private lateinit var forgotPasswordInteractor: ForgotPasswordInteractor

    private lateinit var view: ForgotPasswordView
    private val disposables: z.a.k.a
    private lateinit var context: Context

    constructor(interactor: ForgotPasswordInteractor) {
        this.forgotPasswordInteractor = interactor
        disposables = z.a.k.a()
    }

    /**
     * Leaves the interactor lateinit unset, so requestReset only works with an instance built by
     * the other constructor.
     */
    constructor() {
        disposables = z.a.k.a()
    }

    override fun onSuccess(view: ForgotPasswordView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun requestReset(request: EmailRequest) {
        view.setLoading(true)
        disposables.c(forgotPasswordInteractor.sendResetRequest(context, request, this))
    }

    override fun onSuccess(response: NewPasswordResponseHolder) {
        view.setLoading(false)
        view.showResetResponse(response)
    }

    override fun onFailure(error: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(error)
    }

}
