/*
 * Presenter contract that attaches to a RequestView and starts either of the two submissions.
 */
package app.request

import app.network.qr.QrTicketParams
import app.network.qr.UsageParams
import app.ui.base2.ScreenListener

interface RequestPresenter: ScreenListener<RequestView> {
    fun submitPrimary(request: UsageParams)
    fun submitSecondary(request: QrTicketParams)


}
