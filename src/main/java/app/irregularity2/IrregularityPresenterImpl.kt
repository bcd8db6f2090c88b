/*
 * Irregularity presenter that only stores its view and an optional interactor, and ignores the
 * context callback. No shown method reads either field.
 */
package app.irregularity2

import android.content.Context

class IrregularityPresenterImpl : IrregularityPresenter {

    private lateinit var irregularityInteractor: IrregularityInteractor

    private lateinit var view: IrregularityView

    constructor()

    constructor(irregularityInteractor: IrregularityInteractor) {
        this.irregularityInteractor = irregularityInteractor
    }

    override fun onError(context: Context) = Unit

    override fun onSuccess(view: IrregularityView) {
        this.view = view
    }


}
