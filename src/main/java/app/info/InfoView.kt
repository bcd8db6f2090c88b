/*
 * Info screen contract. showError defaults to showErrorDialog, so an implementer only has to
 * supply the dialog.
 */
package app.info

import app.api.model.InfoResponseHolder
import app.model.ErrorMessage

interface InfoView {

    fun showErrorDialog(error: ErrorMessage)
    fun showError(error: ErrorMessage) = showErrorDialog(error)

    fun showLoading(loading: Boolean)

    fun showInfo(zone: InfoResponseHolder)

}
