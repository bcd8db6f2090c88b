/*
 * Connects UserView2 and UserInteractor. login shows loading and adds the interactor's returned
 * handle to disposables. The Listener callbacks hide loading and pass the TermsResponse or
 * ErrorMessage to the view.
 */
package app.login.model

import android.content.Context
import app.api.model.TermsResponse
import app.model.ErrorMessage
import app.network.payload.AddressRequest

class UserPresenterImpl : UserPresenter2, UserInteractor.Listener {
    val disposables = z.a.k.a()
    lateinit var context: Context
    lateinit var view: UserView2
    lateinit var userInteractor: UserInteractor

    constructor(userInteractor: UserInteractor) {
        this.userInteractor = userInteractor
    }

    constructor() {}

    override fun login(address: AddressRequest) {
        view.showLoading(true)
        disposables.c(userInteractor.login(context, address, this))
    }

    override fun onSuccess(view: UserView2) {
        this.view = view
    }

    override fun onSuccess(response: TermsResponse) {
        view.showLoading(false)
        view.showResponse(response)
    }

    override fun onError(strError: ErrorMessage) {
        view.showLoading(false)
        view.showError(strError)
    }

    /**
     * Stores the context used by login, and it and onSuccess(view) must run first because both
     * fields are lateinit.
     */
    override fun onError(context: Context) {
        this.context = context
    }
}
