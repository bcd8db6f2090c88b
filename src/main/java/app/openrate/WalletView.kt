/*
 * Wallet view that opens six screens by params type; two defaults route requests to them.
 */
package app.openrate

import app.network.ticket.AccordingRateParams
import app.network.ticket.FirebaseTokenParams
import app.network.ticket.PositionRateParams
import app.network.ticket.RateParams
import app.network.ticket.RenewParams
import app.ui.base2.ScreenListener

interface WalletView : ScreenListener<WalletPresenterView> {
    fun showList(params: PositionRateParams)
    fun showCard(params: RenewParams)
    fun showDate(params:  AccordingRateParams)
    fun showAmount(params: RateParams)
    fun showDetail(params:  PositionRateParams)
    fun showSummary(params: FirebaseTokenParams)

    /**
     * A ticket request opens the date screen with the same params.
     */
    fun requestTicket(params: AccordingRateParams) = showDate(params)
    /**
     * A position-rate request opens the list screen, not the detail screen that takes the same
     * params type.
     */
    fun requestPositionRate(params: PositionRateParams) = showList(params)
}
