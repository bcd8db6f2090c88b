package app.webview

import android.view.MotionEvent
import android.view.View
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

/**
 * A touch listener for the BrowserActivity. It consumes multi-touch events
 * and keeps single-touch gestures on the x position where they started.
 *
 */
class BrowserTouchListener(private val activity: BrowserActivity) : View.OnTouchListener {

    /**
     * Returning false for single touches lets the view still scroll vertically and take taps, with
     * horizontal position pinned to the down x.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.pointerCount > 1) {
            // Multi-touch event: consume it.
            return true
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // pageScale stores the x of the down event, not a scale, for the events that
                    // follow.
                    activity.pageScale = event.x
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    // Keep the gesture on the x position of the down event.
                    event.setLocation(activity.pageScale, event.y)
                }
            }
            return false
        }
    }
}
