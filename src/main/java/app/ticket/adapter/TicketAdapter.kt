/*
 * Binds a list of Ticket objects into item_ticket rows for a RecyclerView and forwards row actions
 * to a TicketActionListener. At construction it reads the renewal screen options from
 * AppPreferences and keeps the AUTOMATIC_RENOVATION entry, whose title labels each row's renewal
 * switch. Each bind fills the texts, sets the switch state, and uses status.type to choose which
 * of the chronometer, withdraw button and switch are shown. It then refreshes the row timer.
 * Switch clicks go straight to the listener, while the reserve and withdraw buttons get
 * StatusClickListener objects holding the holder, position and ticket.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import app.model.ScreenLanguages
import app.model.Status
import app.model.Ticket
import app.parking.model.BikeStatus
import app.prefs.AppPreferences
import app.forms.TimerDisplay
import unnamed.StatusClickListener

class TicketAdapter(
    var tickets: ArrayList<Ticket>,
    val context: Context,
    var appPreferenceHelper: AppPreferences,
    @JvmField var onClickOpenDialog: TicketActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the init block below fills it from the preferences.
     */
    private var renewalOptions: ArrayList<ScreenLanguages>? = null

    init {
        renewalOptions = appPreferenceHelper.renewalScreen

    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this lookup sees
     * renewalOptions after the init block has set it; placed above that block it would always read
     * null. Holds null when there are no options or none is named AUTOMATIC_RENOVATION.
     */
    var automaticRenewalOption = renewalOptions?.firstOrNull {
        it.name == "AUTOMATIC_RENOVATION"
    }

    /**
     * Implementers must supply onStatusClick and the BikeStatus form of openRenewalDialog; the
     * other three methods have default bodies that route into those two.
     */
    interface TicketActionListener {
        fun onStatusClick(position: Int, ticket: Ticket, status: Boolean)
        fun openRenewalDialog(position: Int, ticket: Ticket, status: BikeStatus)
        fun onStatusChange(position: Int, ticket: Ticket, status: BikeStatus) = openRenewalDialog(position, ticket, status)
        fun onRenew(position: Int, ticket: Ticket, status: Boolean) = onStatusClick(position, ticket, status)

        /** The renewal switch: asks for the state it was flipped to. */
        fun openRenewalDialog(position: Int, ticket: Ticket, status: Status) =
            onStatusClick(position, ticket, ticket.renewType != "ON")
    }

    inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleText: TextView = itemView.findViewById(R.id.tv_title_ticket)
        val expireText: TextView = itemView.findViewById(R.id.tv_expire)
        val typeText: TextView = itemView.findViewById(R.id.tv_type)
        val view: MaterialCardView = itemView.findViewById(R.id.cv_ticket)
        val reserveButton: MaterialButton = itemView.findViewById(R.id.btn_reservar)
        val withdrawButton: MaterialButton = itemView.findViewById(R.id.btn_retirar)
        val renewSwitch: SwitchCompat = itemView.findViewById(R.id.sc_renew)
        val chronometerLayout: View = itemView.findViewById(R.id.cl_chronometer)
        @JvmField val adapter = this@TicketAdapter
    }

    /**
     * Reads the live tickets list, so after changing or replacing it the caller must notify the
     * adapter for the rows to match.
     */
    override fun getItemCount(): Int = tickets.size

    /**
     * The cast holds because onCreateViewHolder below only ever creates TicketViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TicketViewHolder
        val ticket = tickets[position]

        viewHolder.titleText.text = ticket.ticketType
        viewHolder.expireText.text = ticket.expires
        viewHolder.typeText.text = ticket.status.type

        // Configure reserve button text
        viewHolder.reserveButton.text = when (ticket.status.type) {
            "RESERVED" -> context.getString(R.string.reservar_cancel)
            "TRIP" -> context.getString(R.string.problema_bike)
            else -> context.getString(R.string.reservar_bike)
        }

        // Configure reserve button text
        viewHolder.reserveButton.text = when (ticket.status.type) {
            "RESERVED" -> context.getString(R.string.reservar_cancel)
            "TRIP" -> context.getString(R.string.problema_bike)
            else -> context.getString(R.string.reservar_bike)
        }

        //Configura text switch
        viewHolder.renewSwitch.text = automaticRenewalOption?.title

        // Configure renewal switch
        if (ticket.renewType == null || ticket.renewType == "NOT_APPLICABLE") {
            // This first visibility choice is overwritten by the status.type branch further down,
            // which keeps the same rule only for AVAILABLE tickets.
            viewHolder.renewSwitch.visibility = View.GONE
        } else {
            viewHolder.renewSwitch.visibility = View.VISIBLE
        }
        viewHolder.renewSwitch.isChecked = ticket.renewType == "ON"

        // setOnClickListener replaces the listener from any earlier bind of this recycled row, so
        // a click reports this bind's position and ticket. With the default Status overload, a
        // ticket whose renewType is "ON" asks for false and any other asks for true, whatever
        // isChecked shows after the tap.
        viewHolder.renewSwitch.setOnClickListener {

            // Kotlin picks the openRenewalDialog overload at compile time from the declared type
            // of ticket.status.
            onClickOpenDialog.openRenewalDialog(
                position, ticket, ticket.status
            )

        }
        // Runs after the earlier isChecked, so this decides the switch state: checked only when
        // renewType is "ON".
        viewHolder.renewSwitch.isChecked = ticket.renewType == "ON"

        // Configure visibility based on ticket type
        when (ticket.status.type) {
            "AVAILABLE" -> {
                // Only AVAILABLE tickets can show the switch: an AVAILABLE ticket with any
                // renewType other than null or NOT_APPLICABLE shows it, while a TRIP ticket with
                // renewType "ON" keeps it checked but hidden.
                viewHolder.chronometerLayout.visibility = View.GONE
                viewHolder.withdrawButton.visibility = View.VISIBLE
                viewHolder.renewSwitch.visibility =
                    if (ticket.renewType == null || ticket.renewType == "NOT_APPLICABLE") View.GONE else View.VISIBLE
            }

            "TRIP" -> {
                viewHolder.chronometerLayout.visibility = View.VISIBLE
                viewHolder.withdrawButton.visibility = View.GONE
                viewHolder.renewSwitch.visibility = View.GONE
            }

            else -> {
                // Every other status type, RESERVED included, shows both the chronometer and the
                // withdraw button.
                viewHolder.chronometerLayout.visibility = View.VISIBLE
                viewHolder.withdrawButton.visibility = View.VISIBLE
                viewHolder.renewSwitch.visibility = View.GONE
            }
        }

        // Called on every bind with the ticket id as a string, the row's root view, and the
        // status's timeLeft and showTimer values.
        TimerDisplay.updateTimer(
            ticket.ticketId.toString(),
            ticket.status.timeLeft,
            viewHolder.itemView,
            ticket.status.showTimer,
        )

        // A new listener per bind carries the current holder, position and ticket; the first
        // argument, 0 for reserve and 1 for withdraw, is the only difference between the two.
        holder.reserveButton.setOnClickListener(StatusClickListener(0, position, holder, ticket))
        holder.withdrawButton.setOnClickListener(StatusClickListener(1, position, holder, ticket))
    }


    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself; the parent is
     * still passed so the row's layout params are resolved against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_ticket, parent, false)
        return TicketViewHolder(v)
    }
}
