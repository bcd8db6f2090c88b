/*
 * Binds CreditCard items into rows of R.layout.item_card, filling number and brand, loading the
 * card image with Picasso and attaching per-row click listeners built from the holder and the
 * item. The deletable flag is read through each holder's adapter reference. When it is false, rows
 * hide the remove button and the default-card marker. CreditCardActionListener is the callback
 * contract kept in cardListener.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import app.model.CreditCard
import unnamed.BikeActionClickListener

class CreditCardAdapter(
    var creditCards: ArrayList<CreditCard>,
    val context: Context,
    @JvmField var cardListener: CreditCardActionListener
) : RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder>() {
    var deletable: Boolean = true

    override fun getItemCount(): Int {
        return creditCards.size
    }

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        val item = creditCards[position]

        holder.numberText.text = item.number
        holder.brandText.text = item.brand

        if (!holder.adapter.deletable) {
            holder.removeButton.visibility = View.GONE
        }

        // The two listeners differ only in their leading code: 0 for the remove button and 1 for
        // the whole card.
        holder.removeButton.setOnClickListener(BikeActionClickListener(0, holder, item))
        holder.cardView.setOnClickListener(BikeActionClickListener(1, holder, item))

        // Loading is skipped for an empty image string, and the null second argument passes no
        // Picasso callback.
        if (item.image.isNotEmpty()) {
            val number = item.image
            val imageLoader = Picasso.get()
            val image = imageLoader.load(number)
            image.into(holder.flagImage, null)
        }

        // A null defaultCard throws NullPointerException here and aborts the bind.
        val isDefault = item.defaultCard!!

        // Example: a default card shows iv_visa only while deletable is true; otherwise INVISIBLE
        // keeps its space in the layout.
        if (isDefault && holder.adapter.deletable) {
            holder.visaImage.visibility = View.VISIBLE
        } else {
            holder.visaImage.visibility = View.INVISIBLE
        }

        // A null isCorporative also throws here; when it is false, GONE drops the label from the
        // layout.
        val isCorporative = item.isCorporative!!

        if (isCorporative) {
            holder.corporativeText.visibility = View.VISIBLE
        } else {
            holder.corporativeText.visibility = View.GONE
        }

        ViewCompat.setTransitionName(holder.brandText, "iv_card_brand")
        ViewCompat.setTransitionName(holder.numberText, "tv_number_card")
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CreditCardViewHolder {
        var view: View = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false)
        return CreditCardViewHolder(view)
    }

    inner class CreditCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets code given only the holder reach adapter state, as onBindViewHolder does for
         * deletable.
         */
        @JvmField val adapter = this@CreditCardAdapter
        val flagImage: ImageView = itemView.findViewById(R.id.iv_flag)
        val visaImage: ImageView = itemView.findViewById(R.id.iv_visa)
        val numberText: TextView = itemView.findViewById(R.id.tv_number_card)
        val brandText: TextView = itemView.findViewById(R.id.tv_brand)
        val cardView: MaterialCardView = itemView.findViewById(R.id.cv_pass)
        val removeButton: ImageView = itemView.findViewById(R.id.iv_remove_card)
        val corporativeText: TextView = itemView.findViewById(R.id.tv_corporative)
    }

    interface CreditCardActionListener {
        fun onCardSelect(creditCard: CreditCard)
        fun onCardRemove(creditCard: CreditCard)
        /**
         * Delegates to onCardRemove, so implementers need supply only onCardSelect and
         * onCardRemove.
         */
        fun onCardDelete(creditCard: CreditCard) = onCardRemove(creditCard)
    }
}
