package app.info

import app.api.model.InfoResponseHolder
import app.model.ErrorMessage

interface InfoView {

    fun showError(error: ErrorMessage)

    /**
     * Called with false before showError or showInfo.
     */
    fun showLoading(loading: Boolean)

    fun showInfo(zone: InfoResponseHolder)

}
