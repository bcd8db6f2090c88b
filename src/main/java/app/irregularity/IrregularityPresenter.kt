/*
 * Presenter contract bound to an IrregularityView; it starts one load per SessionParams.
 */
package app.irregularity

import app.request.vehicle.SessionParams
import app.ui.base2.ScreenListener

interface IrregularityPresenter : ScreenListener<IrregularityView> {
    fun loadIrregularity(request: SessionParams)
}
