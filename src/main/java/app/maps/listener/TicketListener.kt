package app.maps.listener

import app.model.ErrorMessage

interface TicketListener {

    fun onError(error: ErrorMessage)

    /**
     * data is untyped and nullable, so implementers must check for null and cast.
     */
    fun onDataChanged(data: Any?)

}
