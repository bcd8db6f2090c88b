/*
 * Lists the payment options stored on the user's irregularity popup and hands the chosen one back
 * to the caller through setResult. A non-card option is returned at once with flag "A". For a card
 * option the accepted card kinds become labels and PaymentMethod values. At position
 * noOptionRequest the type is picked without asking, and the on-screen option view and rate
 * buttons are filled. Any other position asks for credit or debit in a single-choice dialog and
 * returns on OK. The flag and the labels live in companion fields that every instance shares.
 */
package br.com.renvavex.plataformamobc.ui.activities.payments

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contracts.AppComponent
import app.forms.AppConstants
import app.parking.model.PaymentMethod
import app.model.PaymentOption
import app.models.AppModule
import app.models.Session
import app.prefs.AppPreferences
import app.ui.adapters.PaymentAdapter
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.picasso.Picasso
import java.util.Locale

class PaymentsActivity : BaseActivity(), PaymentAdapter.OnPaymentClickListener {

  private lateinit var appPreferenceHelper: AppPreferences

  private lateinit var adapter: PaymentAdapter
  private var paymentOptions = arrayListOf<PaymentOption>()
  /**
   * This stays CREDIT, or the last type chosen, when a card accepts neither credit nor debit.
   */
  private var selectedType: PaymentMethod = PaymentMethod.CREDIT
  // Position that applies the card type directly instead of asking for it in a dialog
  private val noOptionRequest = -2

  /**
   * Reads lastResultFlag and selectedType as they are now, so callers set them first. It does not
   * finish the activity, so each caller calls finish() itself.
   */
  private fun returnSelection(paymentOption: PaymentOption?, position: Int) {
    val returnData = Intent()
    returnData.putExtra(AppConstants.FORM_PAYMENT_KEY, lastResultFlag)
    returnData.putExtra(AppConstants.SELECTED_CARD_TYPE_KEY, selectedType)
    returnData.putExtra(AppConstants.EXTRA_PAYMENT_KEY, paymentOption)
    returnData.putExtra(AppConstants.POSITION_KEY, position)

    setResult(RESULT_OK, returnData)
  }

  override fun onItemClick(position: Int, paymentOption: PaymentOption) {
    if (paymentOption.isCard) {

      val types = ArrayList<String>()
      val paymentTypes = ArrayList<PaymentMethod>()

      // Matching ignores case and only "credit" and "debit" are recognised. A null list leaves
      // both lists empty. types and paymentTypes are filled in step, so dialog index i maps to
      // paymentTypes[i].
      paymentOption.CardsAccepted?.forEach { s ->

        if (s.lowercase(Locale.getDefault()) == "credit") {
          types.add(getString(R.string.credit))
          paymentTypes.add(PaymentMethod.CREDIT)
          // Labels are stored under lowercase keys, and the description suffix later looks them up
          // by selectedType.code.
          paymentLabels["credit"] = getString(R.string.credit)
        }

        if (s.lowercase(Locale.getDefault()) == "debit") {
          types.add(getString(R.string.debit))
          paymentTypes.add(PaymentMethod.DEBIT)
          paymentLabels["debit"] = getString(R.string.debit)
        }
      }
      // For example, ["debit", "credit"] gives DEBIT, and an empty list keeps the previous type.
      selectedType = paymentTypes.firstOrNull() ?: selectedType

      if (noOptionRequest == position) {

        var selectedPosition = 0

        // Credit is preselected when the card was last used that way and credit is accepted
        if (paymentOption.isLastUseCreditCard == true) {
          // indexOf gives -1 when credit isn't accepted, and coerceAtLeast turns that into 0, so
          // the first accepted type is used.
          selectedPosition = paymentTypes.indexOf(PaymentMethod.CREDIT).coerceAtLeast(0)
        }

        // With cardsAccepted ["credit", "debit"] and isLastUseCreditCard true, this picks CREDIT.
        selectedType = paymentTypes.getOrElse(selectedPosition) { selectedType }
        lastResultFlag = "C"

        // This changes the shared PaymentOption in place, so each pass appends another suffix.
        paymentOption.description += " - ${paymentLabels[selectedType.code]}"
        paymentOption.icon?.let {
          Picasso.get().load(it).into(findViewById<ImageView>(R.id.iv_option_pay), null)
        }
        val toggleButton: MaterialButtonToggleGroup = findViewById(R.id.toggleButton)

        paymentOption.ratesOption?.let {
          // Old buttons are cleared so each pass rebuilds the group. Once a button is checked,
          // isSelectionRequired keeps one checked.
          toggleButton.removeAllViews()
          toggleButton.isSelectionRequired = true

          it.forEachIndexed { index, rate ->
            val button = layoutInflater.inflate(
              R.layout.single_button_layout,
              toggleButton,
              false
            ) as MaterialButton

            // The button id is the rate's index, so the checked id maps straight back to
            // ratesOption.
            button.id = index

            button.text = rate.title

            toggleButton.addView(button)
          }
        }
      } else {
        val dialog = MaterialAlertDialogBuilder(this, R.style.AlertDialogStyle)
        // This stays -1 until the user picks a row, and OK with no pick shows a message instead of
        // returning.
        var checkedItem = -1
        dialog.setTitle(getString(R.string.payment_option))
        dialog.setNegativeButton(this.getString(R.string.cancel), null)
        dialog.setPositiveButton(getString(R.string.ok), { d, _ ->

          if (checkedItem != -1) {
            lastResultFlag = "C"
            val token = paymentOption.token
            paymentOption.description += " - ${paymentLabels[selectedType.code]}"
            returnSelection(paymentOption, position)
            d.dismiss()
            finish()
          } else {
            showMessage(this, getString(R.string.selecione_opcao))
          }
        })

        val singleItems = types.toTypedArray()
        // No row starts checked, and each tap updates selectedType before OK is pressed.
        dialog.setSingleChoiceItems(singleItems, -1) { d, i ->
          checkedItem = i
          selectedType = paymentTypes[i]
        }

        dialog.show()
      }
    } else {

      lastResultFlag = "A"
      returnSelection(paymentOption, position)
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_payments)

    // A fresh component with a new Session is built only to reach the stored preferences.
    val component = AppComponent.builder().appModule(AppModule(this)).session(Session()).appModule(AppModule(this)).build()
    appPreferenceHelper = component.appPreferences()

    val rv = findViewById<RecyclerView>(R.id.rv_list)

    val problemNoticeLabel =
      appPreferenceHelper.screenLanguages?.find { it.name == "IRREGULARITY_NOTICE" }
    if (problemNoticeLabel != null) {
      findViewById<TextView>(R.id.tv_problem_report).text = problemNoticeLabel.title
    }

    // This needs the user, its irregularity popup and its option list to be non-null, or a
    // NullPointerException is thrown. The adapter gets the same list instance.
    appPreferenceHelper.user?.irregularityPopup?.paymentOptions!!.let {
      paymentOptions = it

      adapter = PaymentAdapter(it, this, this)

      rv.setAdapter(adapter)
    }

    findViewById<ImageButton>(R.id.iv_back).setOnClickListener { finish() }

    rv.itemAnimator = DefaultItemAnimator()
    rv.setHasFixedSize(true)
    rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
  }

  companion object {
    /**
     * These are static, so the flag and labels outlive this activity and carry over between
     * launches.
     */
    var lastResultFlag: String = ""
    var paymentLabels = mutableMapOf<String, String>()
  }
}
