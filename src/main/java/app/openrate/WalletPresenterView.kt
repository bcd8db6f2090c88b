package app.openrate

import app.api.model.RateResponse
import app.model.ErrorMessage

interface WalletPresenterView {

    fun onDataLoaded(error: ErrorMessage)

    fun setLoading(loading: Boolean)

    /**
     * response may be null, so implementations must handle a missing RateResponse.
     */
    fun showMessage(response: RateResponse?)

    fun onError(error: ErrorMessage)

}
