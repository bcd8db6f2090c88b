/*
 * Connects the payment flow to a PaymentView: startPayment turns loading on and hands the form,
 * the stored Context and itself to the interactor, keeping the Disposable so reset can cancel it.
 * The callbacks turn loading off and show the error or the result. The view (via onSuccess) and
 * the Context (via onError) must be stored before startPayment, since both are lateinit.
 */
package app.payment

import android.content.Context
import app.api.model.PaymentResponse
import app.model.ErrorMessage
import app.request.payment.PaymentParams
import io.reactivex.disposables.CompositeDisposable

// Presenter implementation
class PaymentPresenter : PaymentContract, PaymentInteractor.PaymentCallback {
    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var interactor: PaymentInteractor
    private lateinit var context: Context
    private lateinit var view: PaymentView

    internal constructor(interactor: PaymentInteractor) {
        this.interactor = interactor
    }

    /**
     * The no-argument constructor wires in the default PaymentInteractorImpl.
     */
    constructor() : this(PaymentInteractorImpl())

    /**
     * clear cancels in-flight requests but keeps the container usable for later startPayment
     * calls.
     */
    override fun reset() {
        disposables.clear()
    }

    override fun startPayment(paymentForm: PaymentParams) {
        view.setLoading(true)
        disposables.add(interactor.requestPayment(context, paymentForm, this))
    }

    override fun onSuccess(view: PaymentView) {
        this.view = view
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun onSuccess(response: PaymentResponse) {
        view.setLoading(false)
        view.showPaymentResult(response)
    }

    override fun onError(context: Context) {
        this.context = context
    }
}
