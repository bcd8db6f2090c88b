/*
 * Connects an IrregularityView to an IrregularityInteractor and serves as that interactor's
 * callback. It turns loading on, sends the request, and on an outcome turns loading off and
 * forwards the response or error. The view and context must be set through onSuccess(view) and
 * onError(context) before loadIrregularity, or the lateinit fields throw.
 */
package app.irregularity

import android.content.Context
import app.api.model.IrregularityResponseHolder
import app.model.ErrorMessage
import app.request.vehicle.SessionParams

class IrregularityPresenterImpl() : IrregularityPresenter, IrregularityInteractor.IrregularityCallback {

    /**
     * Only this constructor sets the interactor, so the no-arg one leaves loadIrregularity unable
     * to run.
     */
    constructor(irregularityInteractor: IrregularityInteractor) : this() {
        this.irregularityInteractor = irregularityInteractor
    }

    private val disposables: z.a.k.a = z.a.k.a()

    private lateinit var irregularityInteractor: IrregularityInteractor

    private lateinit var context: Context

    private lateinit var view: IrregularityView

    override fun onSuccess(view: IrregularityView) {
        this.view = view
    }

    /**
     * An interactor error is shown through onDataLoaded, not through a separate error method.
     */
    override fun onError(strError: ErrorMessage) {
        view.showLoading(false)
        view.onDataLoaded(strError)
    }

    /**
     * This overload receives the response; onSuccess(view) above only binds the screen.
     */
    override fun onSuccess(response: IrregularityResponseHolder) {
        view.showLoading(false)
        view.showIrregularityResponse(response)
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun loadIrregularity(request: SessionParams) {
        view.showLoading(true)

        val disposable = irregularityInteractor.requestIrregularity(context, request, this@IrregularityPresenterImpl)

        // Each request handle is added to the same container.
        disposables.c(disposable)
    }


}
