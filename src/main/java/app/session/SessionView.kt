/*
 * Receives session results from the presenter: error messages and active state.
 */
package app.session

interface SessionView {
    fun showError(message: String)
    fun setSessionActive(active: Boolean)
}
