package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

/**
 * Both overrides are empty, so the float result passed in is discarded.
 */
class SlideAnimationListener : SlideToActView.c {

    override fun a(view: SlideToActView) {}

    override fun b(view: SlideToActView, result: Float) {}
}
