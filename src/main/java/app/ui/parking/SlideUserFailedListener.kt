package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

class SlideUserFailedListener : SlideToActView.d {

    /**
     * The body is empty, so the outside flag has no effect.
     */
    override fun a(view: SlideToActView, outside: Boolean) {}
}
