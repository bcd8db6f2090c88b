/*
 * Callbacks a wallet presenter uses to push loaded data, loading state, messages and errors to its
 * view.
 */
package app.openrate

import app.api.model.RateResponse
import app.model.ErrorMessage

interface WalletPresenterView {

    fun onDataLoaded(error: ErrorMessage)

    fun setLoading(loading: Boolean)

    fun showMessage(response: RateResponse)

    fun onError(error: ErrorMessage)

}
