package app.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.map.MapFragment
import app.parking.model.TicketOperation
import app.prefs.AppPreferences
import app.ui.base.ResultCallback
import br.com.renvavex.mobfacil.R

/**
 * The map card of a vehicle that is not a bike: its plate, and a button that asks the map to
 * activate parking for it, or to renew it while its parking is active.
 */
data class CarView(
    var inflater: LayoutInflater,
    var item: Vehicle,
    var viewGroup: ViewGroup,
    var buttonCallback: ResultCallback,
    var mapsFragment: MapFragment,
    var appPreferenceHelper: AppPreferences
) {
    fun buildView(): View {
        val viewRoot = inflater.inflate(R.layout.item_no_ticket, viewGroup, false)
        viewRoot.findViewById<ImageView>(R.id.iv_ticket_).setImageResource(R.drawable.ic_veiculo_carro)
        viewRoot.findViewById<TextView>(R.id.tv_label_ticket_).text = item.licensePlate
        val button = viewRoot.findViewById<TextView>(R.id.tv_buy_ticket)
        button.setText(R.string.confirm_activate)
        button.setOnClickListener {
            val operation = if (item.usage?.actived == true) TicketOperation.RENOVAR else TicketOperation.ATIVAR
            buttonCallback.onResultReceived(item, operation)
        }
        return viewRoot
    }
}
