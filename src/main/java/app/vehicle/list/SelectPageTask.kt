package app.vehicle.list

// Tells the fragment shown at the given page that it has been selected
class SelectPageTask(private val owner: VehicleTabFragment,
        private val position: Int) : Runnable {

    /**
     * Pages that do not implement Selectable are skipped; position must be a valid index into
     * mFragmentList.
     */
    override fun run() {
        val fragment = owner.adapter.mFragmentList[position]
        if (fragment is VehicleTabFragment.Selectable) {
            fragment.onSelected()
        }
    }
}
