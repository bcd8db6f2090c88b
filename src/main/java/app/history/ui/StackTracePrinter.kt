/*
 * Error callback that prints the stack trace of the given throwable to standard error.
 */
package app.history.ui

object StackTracePrinter : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
