/*
 * Presenter contract for the info screen: it binds an InfoView and starts info requests.
 */
package app.info

import app.network.request.AppSessionRequest
import app.ui.base2.ScreenListener

interface InfoPresenter : ScreenListener<InfoView> {

    fun requestInfo(infoRequest:AppSessionRequest)

}
