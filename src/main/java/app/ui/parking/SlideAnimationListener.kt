package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

/**
 * All overrides are empty, so the float result passed in is discarded.
 */
class SlideAnimationListener : SlideToActView.OnSlideToActAnimationEventListener {

    override fun onSlideCompleteAnimationEnded(view: SlideToActView) {}

    override fun onSlideCompleteAnimationStarted(view: SlideToActView, result: Float) {}

    override fun onSlideResetAnimationStarted(view: SlideToActView) {}

    override fun onSlideResetAnimationEnded(view: SlideToActView) {}
}
