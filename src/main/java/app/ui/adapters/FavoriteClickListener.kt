/*
 * On a tap of the favourite checkbox, reads its checked state from the row and passes it with the
 * station to the adapter's onClickFavoritoAdapter.
 */
package app.ui.adapters

import android.view.View
import app.model.BikeStation
import br.com.renvavex.mobfacil.R
import com.google.android.material.checkbox.MaterialCheckBox

class FavoriteClickListener(private var holder: StationListAdapter.StationViewHolder, private var station: BikeStation) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.onClickFavoritoAdapter(holder.itemView.findViewById<MaterialCheckBox>(R.id.btn_favorite).isChecked, station)
    }
}
