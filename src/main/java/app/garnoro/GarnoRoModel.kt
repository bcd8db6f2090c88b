/*
 * Contract between GarnoRoPresenterImpl and GarnoRoInteractor: two loads that differ only in
 * request type share one listener, whose onError or onSuccess receives the outcome.
 */
package app.garnoro

import android.content.Context
import app.api.model.ActiveVehicleResponseHolder
import app.model.ErrorMessage
import gateway.session.CallbackParams
import gateway.session.SessionParams

/**
 * Each load reports through the listener and returns its observer, which
 * GarnoRoPresenterImpl collects.
 */
interface GarnoRoModel {

    fun loadGarnoRo(context: Context,
                           request: CallbackParams,
                           listener: GarnoRoListener): z.a.k.b

    fun loadGarnoRoWithVehicle(context: Context,
                           request: SessionParams,
                           listener: GarnoRoListener): z.a.k.b

    /**
     * In the interactor shown, each b or d run calls exactly one of these.
     */
    interface GarnoRoListener {
        fun onError(message: ErrorMessage)
        fun onSuccess(response: ActiveVehicleResponseHolder)
    }

}
