/*
 * Asks the user to confirm an action on a credit card passed in the arguments under "card", with
 * the prompt text under "title". On yes, the card goes either to the attaching context's
 * PaymentSelectionListener or back to the target fragment as a RESULT_OK activity result, chosen
 * by the "resultCode" argument. On no, the dialog just closes. The listener is taken in onAttach
 * and cleared in onDetach.
 */
package app.ui.dialog

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.PaymentSelectionListener
import app.model.CreditCard
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

class RemoveCardDialogFragment : DialogFragment() {
    private var listener: PaymentSelectionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a context that implements PaymentSelectionListener becomes the listener; otherwise
        // it stays null.
        if(context is PaymentSelectionListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_remove_card, container)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val card = arguments?.getParcelable<CreditCard>("card")
        val title = arguments?.getString("title")
        // A missing resultCode reads as -1 and missing arguments give null; both cases take the
        // target-fragment branch below.
        val resultCode = arguments?.getInt("resultCode", -1)

        view.findViewById<TextView>(R.id.tv_number_card).run {
            text = card?.number
        }
        view.findViewById<TextView>(R.id.tv_label_confirmacao_remocao).run {
            text = title
        }

        // The brand image is loaded only when there is a card and its image path is not empty.
        if(card != null && card.image.isNotEmpty()) {
            context?.run {
                Picasso.get()
                    .load(card.image)
                    .into(view.findViewById<ImageView>(R.id.iv_card_brand), null)
            }
        }

        view.findViewById<MaterialButton>(R.id.btn_yes).run {
            setOnClickListener button@{
                val intent = Intent()
                intent.putExtra("card", card)

                // Result code 1 hands the card to the attached listener instead of the target fragment
                when (resultCode) {
                    1 -> {
                        // A null card sends nothing to the listener, but the dialog still closes.
                        if(card != null) listener!!.onSelected(card)
                    }
                    else -> targetFragment!!.onActivityResult(targetRequestCode, RESULT_OK, intent)
                }
                dismiss()
            }
        }

        view.findViewById<MaterialButton>(R.id.btn_no).run {
            setOnClickListener {
                dismiss()
            }
        }
    }
}
