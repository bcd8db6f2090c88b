/*
 * The rate, debit, billet and session callbacks are routed onto on... hooks whose defaults do
 * nothing. An implementer overrides only the hooks it needs, and every unhandled callback is
 * silently ignored.
 */
package app.parking

import app.api.model.BoletoResponseHolder
import app.api.model.BuyResponse
import app.api.model.DebitUrlResponseHolder
import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.login.BoletoView
import app.login.DebitoView
import app.model.ErrorMessage
import app.openrate.RateView
import app.session.SessionView

/**
 * The parking purchase screen: the rate, debit, billet and session views plus the parking reply.
 * ConfirmBuyZaeActivity answers under the on... names, which the views' own calls lead to.
 */
interface ParkingView : RateView, DebitoView, BoletoView, SessionView {
    fun onParkingResponse(response: BuyResponse) {}
    fun onRatesResponse(response: RateResponseHolder) {}
    fun onOpenRatesResponse(response: OpenRatesResponseHolder) {}
    fun onDebitoResponse(response: DebitUrlResponseHolder) {}
    fun onBoletoResponse(response: BoletoResponseHolder) {}
    fun onError(throwable: String) {}
    fun onSessionActive(isActive: Boolean) {}
    fun onLoading(isLoading: Boolean) {}
    fun onEnabled(isEnabled: Boolean) {}
    fun onShowErrorDialog(errorMessage: ErrorMessage) {}
    fun onRequestError(error: ErrorMessage) {}

    override fun showRates(response: RateResponseHolder) = onRatesResponse(response)
    override fun showOpenRates(response: OpenRatesResponseHolder) = onOpenRatesResponse(response)
    override fun showDebitoResponse(response: DebitUrlResponseHolder) = onDebitoResponse(response)
    override fun showBoletoResponse(response: BoletoResponseHolder) = onBoletoResponse(response)
    override fun showError(message: String) = onError(message)
    override fun setSessionActive(active: Boolean) = onSessionActive(active)
    override fun setLoading(enable: Boolean) = onLoading(enable)
    /**
     * ParkingPresenterImpl calls setEnabled(true) when a request starts and false on its reply or
     * error, so onEnabled sees both changes.
     */
    override fun setEnabled(enable: Boolean) = onEnabled(enable)
    /**
     * The names cross here: onDataLoaded reaches onShowErrorDialog, while showErrorDialog reaches
     * onRequestError. Swapping these lines would change which hook receives each error, including
     * the ones ParkingPresenterImpl passes through onDataLoaded.
     */
    override fun onDataLoaded(error: ErrorMessage) = onShowErrorDialog(error)
    override fun showErrorDialog(error: ErrorMessage) = onRequestError(error)
}
