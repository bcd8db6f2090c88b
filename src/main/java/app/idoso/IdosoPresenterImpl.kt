/*
 * Connects an IdosoView to an IdosoInteractor. It turns loading on, passes the request with itself
 * as listener, and on a result turns loading off and forwards the data or error to the view.
 * onSuccess(view) and onError(context) must run before loadIdoso; otherwise the lateinit fields
 * throw UninitializedPropertyAccessException.
 */
package app.idoso

import android.content.Context
import app.api.model.ApiResponse
import app.maps.listener.TicketListener
import app.model.ErrorMessage
import parking.request.ElderlyLocationRequest

class IdosoPresenterImpl() : IdosoPresenter, TicketListener {

    /**
     * Only this constructor sets the interactor; with the no-arg one, loadIdoso fails on the unset
     * field.
     */
    constructor(interactor: IdosoInteractor) : this() {
        this.idosoInteractor = interactor
    }

    private val disposables: z.a.k.a = z.a.k.a()

    private lateinit var context: Context

    private lateinit var idosoInteractor: IdosoInteractor

    private lateinit var view: IdosoView

    override fun reset() {
        // Calls d() on the container holding each request handle that loadIdoso added.
        disposables.d()
    }

    override fun onSuccess(view: IdosoView) {
        this.view = view
    }

    override fun onError(strError: ErrorMessage) {
        view.showLoading(false)
        view.showError(strError)
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun loadIdoso(request: ElderlyLocationRequest) {
        view.showLoading(true)

        // Passes itself, so the onDataChanged and onError methods here receive the outcome.
        val disposable = idosoInteractor.requestIdoso(context, request, this@IdosoPresenterImpl)

        disposables.c(disposable)
    }

    /**
     * Called when the idoso request succeeds
     */
    override fun onDataChanged(response: Any) {
        view.showLoading(false)
        // The cast throws ClassCastException if the response is not an ApiResponse.
        view.showIdosoResponse(response as ApiResponse)
    }

}
