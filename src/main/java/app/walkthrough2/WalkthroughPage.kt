/*
 * Lists the four walkthrough pages in order, pairing each one-based page number with the layout
 * resource that draws it.
 */
package app.walkthrough2

import br.com.renvavex.mobfacil.R

enum class WalkthroughPage(val pageNumber: Int, val layoutId: Int) {
    WELCOME_VEHICLE_01(1, R.layout.walkthrough_page_vehicle_1),
    WELCOME_BIKE_02(2, R.layout.walkthrough_page_bike_2),
    WELCOME_HAND_03(3, R.layout.walkthrough_page_hand_3),
    WELCOME_SMILE_04(4, R.layout.walkthrough_page_smile_4);

    companion object

}
