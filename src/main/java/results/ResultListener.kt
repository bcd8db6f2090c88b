package results

import app.cards.ui.CityWalletTabsFragment
import app.cards.ui.WalletTabsFragment

/**
 * A wallet page that is told when its tabs are ready, under either wallet host.
 */
interface ResultListener : WalletTabsFragment.TabReadyListener, CityWalletTabsFragment.CityTabReadyListener
