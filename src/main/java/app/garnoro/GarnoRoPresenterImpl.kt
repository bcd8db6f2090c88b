/*
 * Forwards each request to GarnoRoModel with itself as listener, adds the returned object to
 * disposables, and shows the outcome on GarnoRoView, turning loading off first. The ScreenListener
 * overloads onSuccess(view) and onError(context) store the view and the context. They must run
 * before any request or reply, because both fields are lateinit.
 */
package app.garnoro

import android.content.Context
import app.api.model.ActiveVehicleResponseHolder
import app.model.ErrorMessage
import gateway.session.CallbackParams
import gateway.session.SessionParams

class GarnoRoPresenterImpl()
    : GarnoRoPresenter, GarnoRoModel.GarnoRoListener {

    private lateinit var view: GarnoRoView
    private lateinit var garnoRoInteractor: GarnoRoModel
    private val disposables = z.a.k.a()
    private lateinit var context: Context

    /**
     * Use this constructor, because the no-arg one leaves garnoRoInteractor unset and a request
     * would then throw UninitializedPropertyAccessException.
     */
    constructor(interactor: GarnoRoModel) : this() {
        this.garnoRoInteractor = interactor
    }

    override fun requestGarnoRo(request: CallbackParams) {
        disposables.c(garnoRoInteractor.loadGarnoRo(context, request, this))
    }

    override fun requestGarnoRoWithVehicle(request: SessionParams) {
        disposables.c(garnoRoInteractor.loadGarnoRoWithVehicle(context, request, this))
    }

    override fun reset() {
        disposables.d()
    }

    override fun onSuccess(view: GarnoRoView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun onSuccess(response: ActiveVehicleResponseHolder) {
        this.view.setLoading(false)
        this.view.showGarnoRo(response)
    }

    override fun onError(message: ErrorMessage) {
        this.view.setLoading(false)
        this.view.onDataLoaded(message)
    }
}
