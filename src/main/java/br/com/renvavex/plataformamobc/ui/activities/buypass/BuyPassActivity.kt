/*
 * Lists the passes a user can buy and hands the tapped one back to the screen that opened it.
 * onCreate builds an AppComponent to reach AppPreferences, reads this screen's title and
 * description from the stored screen languages, and fills a RatesAdapter with either bike rates or
 * the project's zae rates, depending on the build flavor. When there are no rates, it hides the
 * list and shows an empty-state view instead. Tapping a rate writes it into the result with
 * PaymentMode.TARIFF and closes the screen; the toolbar's home button only closes it.
 */
package br.com.renvavex.plataformamobc.ui.activities.buypass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Rate
import app.model.ScreenLanguages as ScreenLanguage
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.adapters.RatesAdapter
import app.ui.base2.BaseActivity
import app.forms.AppConstants
import app.parking.model.PaymentMode
import app.parking.model.ScreenName
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R

class BuyPassActivity : BaseActivity(), RatesAdapter.OnItemClickListener<Rate> {


    private lateinit var appPreferenceHelper: AppPreferences
    /**
     * Handed to RatesAdapter at construction; after that the code reads and changes the rows
     * through adapter.rates rather than through this field.
     */
    private var rates = mutableListOf<Rate>()
    private lateinit var adapter: RatesAdapter

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponentBuilder = AppComponent.builder()
        appComponentBuilder.appModule = AppModule(this)
        val appComponent = appComponentBuilder.build()
        this.appPreferenceHelper = appComponent.appPreferences()

        setContentView(R.layout.activity_buy_pass)

        // This is null when no screen languages are stored or none is named BIKE_CARD_ASSINATURA,
        // and then the layout's own title and description stay on screen.
        val screenLang: ScreenLanguage? = appPreferenceHelper.screenLanguages?.firstOrNull { it.name == ScreenName.BIKE_CARD_ASSINATURA.name }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);

        // The description is set only when a title exists, so a matching entry with a null title
        // changes neither text.
        screenLang?.title?.let {
            title = it

            val tvDescription: TextView = findViewById(R.id.tv_description)
            tvDescription.text = screenLang.description
        }

        // The adapter must exist before the RecyclerView block below attaches it and before the
        // rows are filled further down.
        this.adapter = RatesAdapter(rates, applicationContext, this)
        findViewById<RecyclerView>(R.id.buy_pass_recyclerview).apply {
            adapter = this@BuyPassActivity.adapter
            addItemDecoration(DividerItemDecoration(this@BuyPassActivity, DividerItemDecoration.VERTICAL))
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // The "bikesanja" flavor lists the bike rates, the others the project's zone rates
        val itemsList = (if (BuildConfig.FLAVOR == "bikesanja") this.appPreferenceHelper.rate?.bikeRates else this.appPreferenceHelper.bikeProject.zaeRates) ?: arrayListOf()

        this.adapter.let {
            it.rates.clear()
            val count = it.rates.size
            it.notifyItemRangeRemoved(0, count)
        }

        // Exactly one of the two views is visible: the list when there is at least one rate,
        // otherwise cl_without_ticket.
        if(!itemsList.isEmpty()){
            findViewById<ViewGroup>(R.id.buy_pass_recyclerview).apply {
                this.visibility = View.VISIBLE
            }

            findViewById<ViewGroup>(R.id.cl_without_ticket).apply {
                this.visibility = View.GONE
            }

            adapter.let {
                it.rates.clear()
                it.rates.addAll(itemsList)
                it.notifyDataSetChanged()
            }
        } else{
            findViewById<ViewGroup>(R.id.buy_pass_recyclerview).apply {
                this.visibility = View.GONE
            }

            findViewById<ViewGroup>(R.id.cl_without_ticket).apply {
                this.visibility = View.VISIBLE
            }
        }

    }

    override fun onItemClick(view: View, element: Rate) {
        // This reuses the intent that launched the activity, so any extras the caller put in come
        // back along with the rate and payment mode.
        val returnIntent: Intent = intent
        returnIntent.putExtra(AppConstants.RATES_TAB, element)
        returnIntent.putExtra(AppConstants.EXTRA_PAYMENT_KEY, PaymentMode.TARIFF)

        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The home arrow is the up button enabled in onCreate, and here it only closes the screen
        // without setting a result.
        if (item.itemId == android.R.id.home) {
            finish();
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
