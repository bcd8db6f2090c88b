package app.maps.listener

import app.model.ErrorMessage

interface TicketListener {

    fun onError(error: ErrorMessage)

    /**
     * data is untyped, so implementers must cast.
     */
    fun onDataChanged(data: Any)

    fun onInfoError(error: ErrorMessage) = onError(error)
    fun showError(error: ErrorMessage) = onError(error)

}
