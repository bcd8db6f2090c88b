package app.ticket.adapter

/** The ticket row that holds the renewal switch. */
typealias RenewalFragment = TicketAdapter.TicketViewHolder
