package app.parking

import app.request.parking.LocationRequest2
import app.request.parking.ParkingStartRequest
import app.ui.base2.ScreenListener

/**
 * activateRequest loads the payment options at a location (ws47), registerRequest starts the
 * parking (ws48). The view and context come first through ScreenListener.
 */
interface ProductPresenter : ScreenListener<ProductView> {
    fun activateRequest(productRequest: LocationRequest2)
    fun registerRequest(productRequest: ParkingStartRequest)
}

typealias ProductPresenterImpl = ParkingPresenterImpl2
