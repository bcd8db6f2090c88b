/*
 * Request triggers plus the ScreenListener hooks for the view; setContext just forwards to
 * onError(context), which the implementation uses to store the context.
 */
package app.openrate

import android.content.Context
import app.request.vehicle.CardParams
import app.request.vehicle.DeviceParams
import app.request.vehicle.VehicleLocationParams
import app.ui.base2.ScreenListener

interface RatePresenter : ScreenListener<RateView> {

    fun openRates(request: CardParams)
    fun recover(request: DeviceParams)
    fun loadRates(request: VehicleLocationParams)

    fun setContext(context: Context) = onError(context)
}
