/*
 * Links UserView to LoginInteractor: login shows loading and starts the request, and the listener
 * callbacks hide loading and pass the PaymentResponse or ErrorMessage on. onSuccess and onError
 * are both overloaded: the UserView and Context overloads store state and must run before login,
 * while the others report results.
 */
package app.login.model

import android.content.Context
import app.api.model.PaymentResponse
import app.model.ErrorMessage
import app.network.payload.UserUpdateRequest

class UserPresenter : LoginPresenter2, LoginInteractor.Listener {

    private lateinit var userInteractor: LoginInteractor

    private lateinit var view: UserView
    private val disposables: z.a.k.a
    private lateinit var context: Context

    constructor(userInteractor: LoginInteractor) {
        this.userInteractor = userInteractor
        disposables = z.a.k.a()
    }

    /**
     * Leaves userInteractor unset, so login needs the other constructor.
     */
    constructor() {
        disposables = z.a.k.a()
    }

    override fun login(request: UserUpdateRequest) {
        view.setLoading(true)
        disposables.c(userInteractor.login(context, request, this))
    }

    override fun onSuccess(view: UserView) {
        this.view = view
    }

    override fun onError(errorMessage: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(errorMessage)
    }

    override fun onSuccess(response: PaymentResponse) {
        view.setLoading(false)
        view.showUserUpdate(response)
    }

    override fun onError(context: Context) {
        this.context = context
    }

}
