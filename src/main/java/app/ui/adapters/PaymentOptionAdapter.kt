/*
 * Same row logic as a payment list, but it inflates item_new_zae_rate, and its holder also looks
 * up tv_czad. onBindViewHolder fills the title, description, help icon and image from
 * paymentOptions by position. A help tap opens a dialog with the option's help text. A rateLayout
 * tap calls onClickOpenDialog.onItemClick with the bound position and option. items exposes the
 * backing list to callers.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.PaymentOption
import br.com.renvavex.mobfacil.R
import x.g.a.u_2

class PaymentOptionAdapter(
    private var paymentOptions: MutableList<PaymentOption>,
    private val context: Context,
    private var onClickOpenDialog: OnPaymentOptionClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The getter reads paymentOptions on each access and returns the adapter's own mutable list,
     * so edits made through it change what later binds show.
     */
    val items get() = paymentOptions

    interface OnPaymentOptionClickListener {
        fun onItemClick(position: Int, paymentOption: PaymentOption)
    }

    private inner class PaymentOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var paymentImageView: ImageView = itemView.findViewById(R.id.iv_payment_option)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
        val helpIconView: AppCompatImageView = itemView.findViewById(R.id.iv_help)
        val rateLayout: ConstraintLayout = itemView.findViewById(R.id.cl_rate)
        val czadView: TextView = itemView.findViewById(R.id.tv_czad)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PaymentOptionViewHolder
        val paymentOption = paymentOptions[position]
        viewHolder.titleView.text = paymentOption.title
        viewHolder.descriptionView.text = paymentOption.description
        val help = paymentOption.help
        // A null or empty help string hides the icon, and a GONE view gets no taps even though the
        // listener is set.
        if (help.isNullOrEmpty()) {
            viewHolder.helpIconView.visibility = View.GONE
        } else {
            viewHolder.helpIconView.visibility = View.VISIBLE
        }
        viewHolder.helpIconView.setOnClickListener {
            AlertDialog.Builder(context).run {
                setTitle(context.getString(R.string.ajuda))
                setMessage(paymentOption.help)
                setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
                show()
            }
        }
        // Only a non-null icon is passed to the u_2 chain along with paymentImageView.
        paymentOption.icon?.let {
            u_2.d()
                .f(it)
                .b(viewHolder.paymentImageView, null)
        }
        // The position is captured at bind time, so it is the index the row had when it was last
        // bound.
        viewHolder.rateLayout.setOnClickListener {
            onClickOpenDialog.onItemClick(position, paymentOption)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_new_zae_rate, parent, false)
        return PaymentOptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentOptions.size
    }

}
