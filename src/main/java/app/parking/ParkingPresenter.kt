package app.parking

import android.content.Context
import app.ui.base2.ScreenListener
import gateway.request.VehicleRequestParams

/**
 * Activates or renews a parking ticket. The view and context come first through ScreenListener.
 */
interface ParkingPresenter : ScreenListener<ParkingView> {
    fun registerRequest(request: VehicleRequestParams)

    fun clear() = reset()

    fun setContext(context: Context) = onError(context)
}
