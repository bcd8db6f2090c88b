/*
 * Single-method callback that receives an error as plain text rather than as an ErrorMessage.
 */
package app.problems

interface ErrorListener {
    fun onError(message: String)
}
