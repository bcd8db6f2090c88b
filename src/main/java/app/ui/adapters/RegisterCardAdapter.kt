/*
 * Shows credit card brand images in a RecyclerView, with one item_register_card row per
 * CreditCardBrand in cards. onBindViewHolder looks up the brand by position. It either passes the
 * brand's imageUrl to the u_2 chain or clears the image.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.CreditCardBrand
import br.com.renvavex.mobfacil.R
import x.g.a.u_2

class RegisterCardAdapter(
    var cards: MutableList<CreditCardBrand>,
    private val context: Context,
    private var onClickAdapter: ItemListener<CreditCardBrand>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private inner class RegisterCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImageView: ImageView = itemView.findViewById(R.id.img_card)
        val view = itemView.findViewById<View>(R.id.view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RegisterCardViewHolder
        val card = cards[position]
        // A null imageUrl is treated like an empty one. An empty url clears the drawable, so a
        // recycled row does not keep the previous brand's image. A non-empty url goes to the u_2
        // chain, and any exception from that chain is caught.
        val imageUrl = card.imageUrl ?: ""
        if (imageUrl.isNotEmpty()) {
            try {
                u_2.d().f(imageUrl).b(viewHolder.cardImageView, null)
            } catch (e: Exception) {
            }
        } else {
            viewHolder.cardImageView.setImageDrawable(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_register_card, parent, false)
        return RegisterCardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cards.size
    }

}
