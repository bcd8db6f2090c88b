/*
 * Shows chat messages in a RecyclerView, and every row uses one layout that holds a left text, a
 * right text and an avatar. onCreateViewHolder inflates that layout and ChatViewHolder looks up
 * the three views once per holder. onBindViewHolder then picks the side from the message's
 * isChatBot flag. getItemCount and onBindViewHolder both read the public messages list directly,
 * so a caller that edits it has to notify the adapter before the next layout pass.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.ChatMessage
import br.com.renvavex.mobfacil.R

class ChatAdapter(
    var messages: MutableList<ChatMessage>,
    private val context: Context,
    private var listener: ItemListener<ChatMessage>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val leftMessageView: TextView = itemView.findViewById(R.id.tv_message_left)
        val rightMessageView: TextView = itemView.findViewById(R.id.tv_message_right)
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a ChatViewHolder.
        val viewHolder = holder as ChatViewHolder
        val chatMessage = messages[position]
        // Holders are recycled, so each branch sets all three visibilities; a bot row reused for a
        // user message would otherwise keep its avatar.
        if (chatMessage.isChatBot) {
            viewHolder.rightMessageView.visibility = View.GONE
            viewHolder.leftMessageView.visibility = View.VISIBLE
            viewHolder.avatarView.visibility = View.VISIBLE
            viewHolder.leftMessageView.text = chatMessage.message
        } else {
            viewHolder.avatarView.visibility = View.GONE
            viewHolder.leftMessageView.visibility = View.GONE
            viewHolder.rightMessageView.visibility = View.VISIBLE
            viewHolder.rightMessageView.text = chatMessage.message
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_chat_bot, parent, false)
        return ChatViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

}
