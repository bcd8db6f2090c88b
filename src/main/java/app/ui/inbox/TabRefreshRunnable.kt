/*
 * Refreshes the owner's page at the given index when it implements Refreshable; with no adapter it
 * does nothing.
 */
package app.ui.inbox

internal class TabRefreshRunnable(
    private val owner: NotificationTabsFragment,
    private val position: Int
) : Runnable {
    override fun run() {
        val fragment = owner.pagerAdapter?.getItem(position)
        if (fragment is NotificationTabsFragment.Refreshable) {
            (fragment as NotificationTabsFragment.Refreshable).refresh()
        }
    }
}
