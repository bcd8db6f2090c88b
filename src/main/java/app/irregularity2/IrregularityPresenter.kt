/*
 * Presenter contract for the irregularity screen, adding nothing to ScreenListener.
 */
package app.irregularity2

import app.ui.base2.ScreenListener

interface IrregularityPresenter : ScreenListener<IrregularityView> {

}
