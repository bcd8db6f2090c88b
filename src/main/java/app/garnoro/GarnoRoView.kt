/*
 * Screen callbacks for a successful holder, the loading state or an error message.
 */
package app.garnoro

import app.api.model.ActiveVehicleResponseHolder
import app.model.ErrorMessage

interface GarnoRoView {
    fun showGarnoRo(data: ActiveVehicleResponseHolder)
    fun setLoading(loading: Boolean)
    fun onDataLoaded(errorMessage: ErrorMessage)
}
