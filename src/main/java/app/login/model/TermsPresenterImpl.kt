/*
 * Links the terms screen to TermsInteractor: accept shows progress and starts the request, and the
 * listener callbacks hide progress and show the response or error. Both view and context are
 * lateinit, so onSuccess(view) or setView, plus onError(context), must run before accept.
 */
package app.login.model

import android.content.Context
import app.api.model.TermsResponse
import app.model.ErrorMessage
import app.network.payload.UserTokenRequest

class TermsPresenterImpl : TermsPresenter, TermsInteractor.TermsListener {

    private lateinit var interactor: TermsInteractor

    private lateinit var view: TermsView
    private val disposables: z.a.k.a
    private lateinit var context: Context

    constructor(interactor: TermsInteractor) {
        this.interactor = interactor
        disposables = z.a.k.a()
    }

    /**
     * Leaves the interactor lateinit unset, so accept needs the other constructor.
     */
    constructor() {
        disposables = z.a.k.a()
    }

    override fun accept(request: UserTokenRequest) {
        view.showProgress(true)
        disposables.c(interactor.acceptTerms(context, request, this))
    }

    override fun onSuccess(view: TermsView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun onFailure(error: ErrorMessage) {
        view.showProgress(false)
        view.showError(error)
    }

    override fun onSuccess(response: TermsResponse) {
        view.showProgress(false)
        view.showTermsResponse(response)
    }
}
