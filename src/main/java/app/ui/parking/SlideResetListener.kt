package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

/**
 * Listener for after the slide button is reset.
 */
class SlideResetListener : SlideToActView.OnSlideResetListener {
    override fun onSlideReset(view: SlideToActView) {}
}
