/*
 * Declares a single callback that hands one message string to its implementer.
 */
package app.payment

interface MessageListener {
    fun onMessage(message: String)
}
