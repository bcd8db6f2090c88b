/*
 * Lists countries with their flag, name, short name and code, and narrows that list through a
 * Filter over the same data. The countries list is kept as given, while filteredCountries is what
 * getItemCount and onBindViewHolder read. CountryFilter matches a query in performFiltering, and
 * publishResults swaps in the matches and refreshes every row. A row tap reports the bound
 * position and country to onClickAdapter.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.Country
import app.ui.helpers.removeAccents
import br.com.renvavex.mobfacil.R
import java.util.Locale
import kotlin.reflect.KFunction
import x.g.a.u_2

/**
 * onClickAdapter gets the position and the country of the tapped row.
 */
class CountryAdapter(
    private val context: Context,
    private val countries: MutableList<Country>,
    private val onClickAdapter: (Int, Country) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as the same list object as countries, so both names refer to one list until the first
     * filter result replaces it with a new ArrayList.
     */
    var filteredCountries: MutableList<Country> = countries

    private val countryFilter: Filter = CountryFilter()

    override fun getFilter(): Filter {
        return countryFilter
    }

    private inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val countryHolder = holder as CountryViewHolder
        /**
         * Positions index the filtered list, so the position later given to onClickAdapter is the
         * row's place in the current filtered view, not in countries.
         */
        val country = filteredCountries[position]
        /**
         * Only a non-empty flag is passed to the u_2 chain, and any exception from that chain is
         * caught, so the text fields and click listener below are still set.
         */
        country.flag?.let {
            val flagView = countryHolder.itemView.findViewById<ImageView>(R.id.img_flag)
            if (it.isNotEmpty()) {
                try {
                    u_2.d().f(it).b(flagView, null)
                } catch (e: Exception) {
                }
            }
        }
        countryHolder.itemView.findViewById<TextView>(R.id.tv_name).text =
            "${country.name} (${country.shortName})"
        countryHolder.itemView.findViewById<TextView>(R.id.tv_code).text =
            country.countryCode.toString()
        countryHolder.itemView.findViewById<ConstraintLayout>(R.id.ll_country).setOnClickListener {
            (onClickAdapter as (Int, Country) -> Unit)(position, country)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_flag, parent, false)
        return CountryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filteredCountries.size
    }

    private inner class CountryFilter : Filter() {

        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            var items: ArrayList<Country> = arrayListOf()

            // A null query yields an empty result and hides every row. A blank query after trim
            // matches every country, because indexOf("") returns 0.
            if (sequence != null) {
                val query = sequence.toString()
                    .trim()
                    .lowercase(Locale.getDefault())

                val results = ArrayList<Country>()

                // Every country needs a non-null name and countryCode because of the !! here.
                // Example: the query " br " becomes "br", and a country whose shortName is "BR"
                // matches through the third test, since only shortName is lowercased in this
                // method.
                countries.forEach { country ->
                    val name = country.name!!
                        .removeAccents()

                    if (
                        name.indexOf(query) > -1
                        || country.countryCode!!
                            .removeAccents()
                            .indexOf(query) > -1
                        || country.shortName.toString()
                            .lowercase(Locale.getDefault())
                            .indexOf(query) > -1
                    )
                        results.add(country)
                }

                items = results
            }

            filterResults.values = items
            filterResults.count = items.size

            return filterResults
        }

        override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
            // performFiltering always stores an ArrayList in values, and this cast relies on that.
            filteredCountries = filterResults.values as ArrayList<Country>
            notifyDataSetChanged()
        }
    }
}
