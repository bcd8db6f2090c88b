/*
 * Shows InboxMessage items as rows of R.layout.item_inbox_message, each filled with the message's
 * date and text. Every bind attaches two fresh ItemActionClickListener instances, one to the row's
 * layout and one to its remove button, each built from the holder and the item, so a recycled row
 * acts on its newest item. The holder keeps a reference to its adapter, which exposes items,
 * context and clickListener to any code given only the holder.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.InboxMessage
import br.com.renvavex.mobfacil.R
import unnamed.ItemActionClickListener

class InboxMessageAdapter(
    var items: List<InboxMessage>,
    val context: Context,
    @JvmField var clickListener: ItemListener<InboxMessage>
) : RecyclerView.Adapter<InboxMessageAdapter.InboxMessageViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: InboxMessageViewHolder, position: Int) {
        val item = items[position]
        holder.dayMonthText.text = item.date
        holder.messageText.text = item.message

        // Code 0 marks a click on the whole row and code 1 a click on the remove button; the item
        // is captured at bind time.
        holder.layout.setOnClickListener(ItemActionClickListener(0, holder, item))
        holder.removeButton.setOnClickListener(ItemActionClickListener(1, holder, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxMessageViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_inbox_message, parent, false)
        return InboxMessageViewHolder(view)
    }

    inner class InboxMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField val adapter = this@InboxMessageAdapter
        var dayMonthText: TextView = itemView.findViewById(R.id.tv_day_month)
        var messageText: TextView = itemView.findViewById(R.id.tv_message_left)
        val removeButton: ImageButton = itemView.findViewById(R.id.ib_remove)
        val layout: ConstraintLayout = itemView.findViewById(R.id.cl_inbox_message)
    }
}
