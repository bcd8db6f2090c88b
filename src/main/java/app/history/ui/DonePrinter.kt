/*
 * Callback taking no arguments that prints a fixed completion message to standard output.
 */
package app.history.ui

object DonePrinter : () -> Unit {
    override fun invoke() {
        println("Done!")
    }
}
