/*
 * Presenter contract bound to an IdosoView; it starts one load per ElderlyLocationRequest.
 */
package app.idoso

import app.ui.base2.ScreenListener
import parking.request.ElderlyLocationRequest

interface IdosoPresenter : ScreenListener<IdosoView> {
    fun loadIdoso(request: ElderlyLocationRequest)
}
