/*
 * Lets the user pick a credit value from a three-column grid of cards built from the calculator
 * settings in preferences, then sends the chosen tag and amount to ConfirmBuyCreditsActivity. The
 * inner ValueCalculator holds the current total and does the reset: it disables the confirm
 * button, clears every card's enable flag and redraws the display according to the build flavor. A
 * card click sets the total, lights the matching cards, re-enables the button and shows that tag's
 * labels. The calculator must be built after setContentView and the adapter, because its init
 * already runs the reset.
 */
package br.com.renvavex.plataformamobc.ui.activities.buycredits

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ValueMaxMin
import app.model.ValueTag
import app.prefs.AppPreferences
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.ui.adapters.ValueCardAdapter
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import java.text.DecimalFormat
import java.util.Locale

class BuyCreditsActivity : BaseActivity(), ValueCardAdapter.ValueCardClickListener {

    lateinit var appPreferenceHelper: AppPreferences
    private lateinit var calculator: ValueCalculator
    /**
     * Filled once in onCreate. The same list is given to both the adapter and the calculator, so
     * changes to its enable flags appear in the grid after notifyDataSetChanged.
     */
    private var valueTags = arrayListOf<ValueTag>()
    /**
     * Stays an empty ValueTag until a card is clicked; the confirm button is disabled until then.
     */
    private var selectedValueTag: ValueTag = ValueTag()

    private val selectedTags: ArrayList<ValueTag> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_credits)

        // Initialize Dagger and AppPreferences
        val appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()
        appPreferenceHelper = appComponent.appPreferences()


        // Closes this screen
        findViewById<ImageButton>(R.id.iv_back)
            .setOnClickListener {
                finish()
            }

        // The calculator settings from preferences supply the button text, the title, the currency
        // fields, the min and max values and the list of selectable values.
        val textDesc = appPreferenceHelper.calculator

        findViewById<MaterialButton>(R.id.bt_confirm_buy)
            .text = textDesc.buttonText

        findViewById<TextView>(R.id.tv_title)
            .text = textDesc.title

        textDesc?.let {
            textDesc.values!!.let {
                // Each configured payment value becomes one card, and every card starts disabled;
                // the currency fields come from the shared settings, the rest from the value
                // itself.
                for (paymentValue in it) {
                    valueTags.add(
                        ValueTag(
                            value = paymentValue.value,
                            enable = false,
                            cifrao = textDesc.currency,
                            cadCurrency = textDesc.cadCurrency,
                            currencyText = paymentValue.currencyText,
                            valueLabel = paymentValue.valueLabel,
                            cadValue = textDesc.cadValue,
                            paymentSlipText = paymentValue.paymentSlipText,
                            paymentSlipValue = paymentValue.paymentSlipValue,
                            paymentSlip = paymentValue.paymentSlip,
                            creditToken = paymentValue.creditToken,
                            tachado = paymentValue.tachado,
                            discountLabel = paymentValue.discountLabel,
                            totalLabel = paymentValue.totalLabel
                        )
                    )
                }
            }
        }

        // Getting minimal and maximum values.
        val value = ValueMaxMin(
            minVal = textDesc.minValue,
            maxVal = textDesc.maxValue
        )
        // Get the recycler view and set the layout manager, the adapter and the values
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerid)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // The activity implements ValueCardClickListener, and card selections are handled by
        // onValueCardClick below.
        val adapter = ValueCardAdapter(valueTags, this, this)
        // The calculator built next takes this adapter, and its init already calls updateDisplay,
        // which notifies it.
        recyclerView.adapter = adapter

        //  Creates an instance of the ValueCalculator class
        calculator = ValueCalculator(
            appPreferenceHelper.calculator.cadCurrency ?: "",
            appPreferenceHelper.calculator.currency ?: "",
            value,
            valueTags,
            adapter
        )

        // Clears the calculator
        findViewById<ImageView>(R.id.iv_clearButton).setOnClickListener {
            // Resets the calculator: the total goes back to 0.0, all cards are unselected and the
            // confirm button is disabled again.
            getCalculator(this).updateDisplay()
        }

        // Confirms the purchase of the selected value
        findViewById<MaterialButton>(R.id.bt_confirm_buy)
            .setOnClickListener {
                // The bundle carries the chosen tag and the total twice: once as text and once as
                // a double parsed back from that text.
                val bundle = Bundle().apply {
                    putParcelable("valueTag", selectedValueTag)
                    putString("ticket", getCalculator(this@BuyCreditsActivity).toString())
                    // toString yields "$total", for example 20.0 becomes "20.0", which parses back
                    // to 20.0.
                    putDouble("value", getCalculator(this@BuyCreditsActivity).toString().toDouble())
                }
                // Request code 2 is the case handled in onActivityResult.
                startActivityForResultWithExtras(ConfirmBuyCreditsActivity::class.java, 2, bundle)
            }
        selectedTags.addAll(valueTags)

    }



    override fun onValueCardClick(valueTag: ValueTag, view: View) {
        calculator.apply {
            // A tag with a null value sets the total to 0.0.
            total = valueTag.value ?: 0.0
            for (val_tag in valueTags) {
                // A card is enabled when its value exactly equals the total. With cards 5.0, 10.0
                // and 20.0, clicking 10.0 lights only the second one; cards with equal values
                // would all light.
                val_tag.enable = (val_tag.value ?: 0.0) == total
                selectedTags.add(val_tag)
            }
        }
        //Creates an reference to activate the Buy credits Button
        findViewById<MaterialButton>(R.id.bt_confirm_buy).apply {
            // Switches the button to its active colors and makes it clickable; updateDisplay
            // reverses every one of these settings.
            setBackgroundColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.colorSecond_dark))
            setTextColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.btn_text_color))
            isClickable = true
            cornerRadius = 80
            isEnabled = true
        }
        calculator.adapter.notifyDataSetChanged()

        // Updates the calculator displays.
        findViewById<TextView>(R.id.tv_display)
            .text = valueTag.valueLabel
        findViewById<TextView>(R.id.tv_subdisplay)
            .text = valueTag.currencyText
        findViewById<TextView>(R.id.tv_subdisplay).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_display).visibility = View.VISIBLE


        // Remembered so the confirm listener can put this tag into the bundle.
        selectedValueTag = valueTag

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Returning from ConfirmBuyCreditsActivity
            2 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // getInt returns 0 when the key is missing but extras exist, so null here
                        // means the intent or its extras were absent.
                        val voltar = data?.extras?.getInt("VOLTAR")
                        // With RESULT_OK, the screen closes unless VOLTAR equals 2. A missing key
                        // gives 0, which also closes it. Other result codes leave the screen open.
                        if (voltar == null) {
                            this.finish()
                        } else if (voltar != 2) {
                            this.finish()
                        }
                    }
                }
            }
        }
    }
    /**
     * Calculator class is an object that helps to calculate and
     * store the value selected by the user.
     *
     * total default value is zero and it will always be necessary to make a
     * selection of one of the values.
     */
    inner class ValueCalculator(
        cadCurrency: String,
        currency: String,
        value: ValueMaxMin,
        valueTags: ArrayList<ValueTag>,
        valueTagsAdapter: ValueCardAdapter
    ) {
        /**
         * Converted with toInt. These are null when the settings give no limit.
         */
        var max = value.maxVal?.toInt()
        var min = value.minVal?.toInt()
        var total = 0.0
        var valueTags = valueTags
        var adapter = valueTagsAdapter
        var currency = ""

        /**
         * Runs while the activity is being built, so the confirm button must already exist in the
         * layout. The button starts disabled so nothing can be confirmed before a card is chosen.
         */
        init {
            this.currency = currency
            findViewById<MaterialButton>(R.id.bt_confirm_buy).apply {
                setBackgroundColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.semi_gray))
                setTextColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.white))
                isClickable = false
                cornerRadius = 80
                isEnabled = false
            }
            updateDisplay()
        }

        fun updateDisplay() {
            // Resetting the total makes toString return "0.0" until the next card click.
            total = 0.0
            findViewById<MaterialButton>(R.id.bt_confirm_buy).apply {
                setBackgroundColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.semi_gray))
                setTextColor(ContextCompat.getColor(this@BuyCreditsActivity, R.color.white))
                isClickable = false
                cornerRadius = 80
                isEnabled = false
            }

            for (val_tag in valueTags) {
                val_tag.run {
                    enable = false
                    selectedTags.add(this)
                }
            }

            adapter.notifyDataSetChanged()
            /**
             * Ajusta o label do display conforme o flavor.
             */
            if (BuildConfig.FLAVOR == "santos") {
                // This flavor shows an hours label, and the sub-display shows this.currency
                // followed by a zero amount.
                findViewById<TextView>(R.id.tv_display).text = "0 h"
                // The pt-BR currency format of 0.0 has "R$" removed, so only the number part is
                // placed into R.string.result_value.
                findViewById<TextView>(R.id.tv_subdisplay).text = String.format(
                    getString(R.string.result_value), this.currency, DecimalFormat
                        .getCurrencyInstance(Locale("pt", "br")).format(0.0).replace("R$", "")
                )
            } else {
                // These two flavors show a fixed "0 CAD" instead of a formatted amount.
                if (BuildConfig.FLAVOR == "saopaulo" || BuildConfig.FLAVOR == "fortaleza") {
                    findViewById<TextView>(R.id.tv_display).text = "0 CAD"
                } else {
                    findViewById<TextView>(R.id.tv_display).text = String.format(
                        getString(R.string.result_value), this.currency, DecimalFormat
                            .getCurrencyInstance(Locale("pt", "br")).format(0.0).replace("R$", "")
                    )
                }
                // Every flavor except santos hides the sub-display on reset; onValueCardClick
                // makes it visible again.
                findViewById<TextView>(R.id.tv_subdisplay).visibility = View.GONE
            }
        }

        /**
         * Used by the confirm bundle as both text and the source of the double value; for example,
         * 15.5 gives "15.5".
         */
        override fun toString(): String {
            return "$total"
        }

    }


    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Returns the activity's lateinit calculator, which Kotlin will throw on if accessed
         * before onCreate assigns it.
         */
        private fun getCalculator(activity: BuyCreditsActivity): ValueCalculator {
            return activity.calculator
        }

    }
}
