/*
 * Adapts a lambda to ViewTreeObserver.OnGlobalLayoutListener and runs it on every global layout
 * callback while the listener stays registered.
 */
package app.garnoro

import android.view.ViewTreeObserver

internal class GlobalLayoutListener(private val callback: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        callback.invoke()
    }
}
