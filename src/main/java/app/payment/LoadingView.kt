/*
 * What a subscription screen must show: a loading state, an error, or the purchase result.
 */
package app.payment

import app.api.model.BuySubscriptionResponse
import app.model.ErrorMessage

interface LoadingView {
    fun onDataLoaded(error: ErrorMessage)
    fun setLoading(isLoading: Boolean)
    fun showSubscriptionResult(response: BuySubscriptionResponse)
}
