/*
 * Closes the sheet on a completed slide, then calls its listener's refresh, which must be set.
 */
package app.ui.parking

import com.ncorti.slidetoact.SlideToActView

class SlideCompleteListener(val parking: ActiveParkingSheet) : SlideToActView.OnSlideCompleteListener {

    override fun onSlideComplete(view: SlideToActView) {
        parking.dismiss()
        parking.listener!!.refresh()
    }
}
