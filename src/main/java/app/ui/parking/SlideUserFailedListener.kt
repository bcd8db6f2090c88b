/*
 * Receives failed-slide events and does nothing with them.
 */
package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

class SlideUserFailedListener : SlideToActView.OnSlideUserFailedListener {

    override fun onSlideFailed(view: SlideToActView, outside: Boolean) {}
}
