package app.walkthrough

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.NavigationFragment
import app.walkthrough2.WalkthroughPage

/**
 * This is the fragment for the walkthrough screens.
 * Sets the layout of the page whose number is given in the "welcome" argument.
 *
 * @property onCreateView Loads the layout for a specified screen before showing it.
 * @property onViewCleanup Does nothing.
 */
class WalkthroughFragment : NavigationFragment() {

    override fun onViewCleanup() {
        /** Does not do anything */
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Falls back to Integer.MIN_VALUE when the "welcome" argument is absent; a number that
        // matches no WalkthroughPage makes the lookup below throw.
        val pageIdentity = arguments!!.getInt("welcome", Integer.MIN_VALUE)
        // If several pages share a pageNumber, the first in declaration order is used.
        val info = WalkthroughPage.values().find { it.pageNumber == pageIdentity} ?: throw IllegalArgumentException("The WalkthroughEnum has not found.")
        return inflater.inflate(info.layoutId, container, false)
    }

}
