/*
 * Presenter contract for the two GarnoRo loads, over a GarnoRoView.
 */
package app.garnoro

import app.ui.base2.ScreenListener
import gateway.session.CallbackParams
import gateway.session.SessionParams

interface GarnoRoPresenter : ScreenListener<GarnoRoView> {
    fun requestGarnoRo(request: CallbackParams)
    fun requestGarnoRoWithVehicle(request: SessionParams)
}
