/*
 * Binds Ticket objects into item_ticket_bike rows showing title, expiry and subtitle, and sends a
 * tap on a row's buy area to a TicketBikeListener. Each bind installs a TicketBikeClickListener
 * holding the holder, bound position and ticket. That listener reaches the TicketBikeListener
 * through the holder's adapter property. Like TicketAdapter, it reads the renewal screen options
 * from AppPreferences at construction and keeps the AUTOMATIC_RENOVATION entry.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import app.model.ScreenLanguages
import app.model.Ticket
import app.prefs.AppPreferences

class TicketBikeAdapter(
    var tickets: ArrayList<Ticket>,
    private val context: Context,
    var appPreferenceHelper: AppPreferences,
    var onClickOpenDialog: TicketBikeListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var renewalOptions: ArrayList<ScreenLanguages>? = null

    init {
        renewalOptions = appPreferenceHelper.renewalScreen

    }

    /**
     * Declared after the init block, so the lookup sees the options it loaded; null when none is
     * named AUTOMATIC_RENOVATION.
     */
    private var automaticRenewalOption = renewalOptions?.firstOrNull {
        it.name == "AUTOMATIC_RENOVATION"
    }


    interface TicketBikeListener {
        fun onBuyClick(position: Int, ticket: Ticket)
    }

    /**
     * Looks up the three texts and the buy area once per inflated row, so each bind only sets
     * values.
     */
    inner class TicketBikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleText: TextView = itemView.findViewById(R.id.tv_title_ticket)
        var subtitleText: TextView = itemView.findViewById(R.id.tv_subtitle)
        val expireText: TextView = itemView.findViewById(R.id.tv_title_date_expires)
        val buyLayout: ConstraintLayout = itemView.findViewById(R.id.cl_buy)

        // Owning adapter, reached by the click listeners
        val adapter: TicketBikeAdapter
            get() = this@TicketBikeAdapter

    }

    override fun getItemCount(): Int = tickets.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TicketBikeViewHolder
        val ticket = tickets[position]

        viewHolder.titleText.text = ticket.ticketType
        viewHolder.expireText.text = ticket.expires
        viewHolder.subtitleText.text = ticket.subtitle

        // A fresh listener per bind replaces the one from the row's earlier use, so a tap reports
        // the position and ticket bound last.
        holder.buyLayout.setOnClickListener(TicketBikeClickListener(holder, position, ticket))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_ticket_bike, parent, false)
        return TicketBikeViewHolder(v)
    }

}
