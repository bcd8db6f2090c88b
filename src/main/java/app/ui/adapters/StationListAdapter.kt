/*
 * Lists bike stations as cards and filters them by a text query. Binding reads from
 * filteredStations. The filter builds a new list of matches on a worker thread, and publishResults
 * swaps it in. updateList replaces the contents of the backing list under a lock and points
 * filteredStations back at it. Taps on a card and on its favourite checkbox go to the two
 * constructor callbacks.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.forms.MessageRouter
import app.model.BikeStation
import app.ui.helpers.removeAccents
import br.com.renvavex.mobfacil.R
import com.google.android.material.checkbox.MaterialCheckBox

class StationListAdapter(
    private val context: Context,
    private val list: ArrayList<BikeStation>,
    val onClickFavoritoAdapter: (Boolean, BikeStation) -> Unit,
    val onClickAdapter: (Int, BikeStation) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Until a filter result is published, and again after updateList, this is the same object
     * as list, not a copy.
     */
    var filteredStations: ArrayList<BikeStation> = list
    private val filter = StationFilter()

    override fun getItemCount(): Int {
        return filteredStations.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StationViewHolder
        val station = filteredStations[position]
        // The position captured here is the one at bind time, and it is passed unchanged to
        // onClickAdapter on a tap.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_active_station).setOnClickListener(
            StationItemClickListener(holder, position, station))
        holder.itemView.findViewById<MaterialCheckBox>(R.id.btn_favorite)
            .setOnClickListener(FavoriteClickListener(holder, station))
        // The button area is hidden and the distance and address are shown on every bind, so a
        // recycled card does not keep another station's state.
        holder.itemView.findViewById<ConstraintLayout>(R.id.ll_button).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.text_view_distance).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.text_view_station_address).visibility =
            View.VISIBLE
        MessageRouter.bindStation(context, holder.itemView, station)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StationViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_bike_station_card, parent, false)
        )
    }

    fun updateList(list: ArrayList<BikeStation>) {
        // The items are copied first, so passing in the backing list itself does not lose them
        // when it is cleared.
        val items = ArrayList(list)
        // This locks on the backing list, the same lock the filter holds while it takes its
        // snapshot.
        synchronized(this.list) {
            this.list.clear()
            this.list.addAll(items)
        }
        this.filteredStations = this.list
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return filter
    }

    inner class StationFilter : Filter() {

        override fun performFiltering(query: CharSequence?): FilterResults {

            // A null query gives an empty result, so nothing is shown rather than the whole list.
            val filteredList = if (query != null) {
                // For example, " Centro " becomes "centro". A station matches if that text appears
                // in its accent-stripped name, its address or its id.
                val searchQuery = query.toString().trim().toLowerCase()
                // Filtering works on a copy taken under the lock, so updateList can change the
                // list while filtering runs.
                val snapshot = synchronized(list) { ArrayList(list) }
                snapshot.filterTo(ArrayList()) {
                    it.name?.removeAccents()?.indexOf(searchQuery)!! > -1
                            || it.address?.removeAccents()?.indexOf(searchQuery)!! > -1
                            || it.stationId.toString().indexOf(searchQuery) > -1

                }

            } else {
                ArrayList<BikeStation>()
            }

            return FilterResults().apply {
                values = filteredList
                count = filteredList.size
            }
        }

        override fun publishResults(query: CharSequence?, results: FilterResults) {
            // Replaces the reference; a later updateList call points it back at list.
            filteredStations = results.values as ArrayList<BikeStation>
            notifyDataSetChanged()
        }
    }

    inner class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Gives the click listeners access to the outer adapter.
        val adapter: StationListAdapter
            get() = this@StationListAdapter
    }
}
