package app.parking

/**
 * Told when the slide-to-confirm sheet completes, so the host goes on with the purchase.
 */
interface RefreshListener {
    fun refresh()
}
