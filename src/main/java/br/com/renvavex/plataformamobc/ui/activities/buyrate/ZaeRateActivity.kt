/*
 * Shows the zae rates for a vehicle passed in through the intent and returns the one the user
 * picks. onCreate reads the vehicle and an optional ATIVAR_RENOVAR number, sets up an empty
 * RateListAdapter, and wires a GPS switch. When checked, the switch shows GPS rates; when
 * unchecked, it shows the regular rates. onResume fills the regular rates whenever the switch is
 * off, which is how the list is first populated after onCreate. Picking a rate returns the rate
 * and the vehicle under result code AppConstants.LAYOUT_COLUMNS and finishes.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Rate
import app.model.Vehicle
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.adapters.RateListAdapter
import app.ui.base2.BaseActivity
import app.forms.AppConstants
import app.maps.listener.ItemListener
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R

class ZaeRateActivity : BaseActivity(), ItemListener<Rate> {

    /**
     * This is assigned at the start of onCreate, before refreshRates or the switch listener can
     * read rate data from it.
     */
    lateinit var appPreferenceHelper: AppPreferences

    /**
     * This stays null if the intent has no extras or no VEHICLE_KEY entry. Both rate paths expect
     * a vehicle, because the flavor branch reads its rate lists and the other branch reads its
     * type through !!.
     */
    private var vehicle: Vehicle? = null
    private lateinit var adapter: RateListAdapter

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponentBuilder = AppComponent.builder()
        appComponentBuilder.appModule = AppModule(this)
        val appComponent = appComponentBuilder.build()
        this.appPreferenceHelper = appComponent.appPreferences()

        setContentView(R.layout.activity_zae_rate)

        val recyclerView = findViewById<RecyclerView>(R.id.rv_list)

        intent.extras?.let {
            vehicle = it.getParcelable(AppConstants.VEHICLE_KEY)
        }
        // If the extra is absent, ativarRenovar keeps its default of 0.
        if(intent.hasExtra("ATIVAR_RENOVAR")) {
            ativarRenovar = intent.getIntExtra("ATIVAR_RENOVAR", 0);
        }

        // The adapter starts with no rows; onResume, which runs after onCreate, loads the first
        // set through refreshRates.
        adapter = RateListAdapter(mutableListOf(), this, this)

        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)

        findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Outside saopaulo and fortaleza the switch is hidden, so the user cannot check it, and
        // onResume always loads the regular rates.
        if(BuildConfig.FLAVOR != "saopaulo" && BuildConfig.FLAVOR != "fortaleza"){
            val switchGPS = findViewById<Switch>(R.id.sw_gps)

            switchGPS.visibility = View.GONE
        }

        val switchGPS = findViewById<Switch>(R.id.sw_gps)

        // This listener is attached in every flavor, but it only fires when the switch state
        // changes.
        switchGPS.setOnCheckedChangeListener { _, isChecked ->
            run {
                if (isChecked) {

                    // These flavors take the GPS rates from the vehicle; the others filter the stored rates by vehicle type
                    val ratesItems = if((BuildConfig.FLAVOR == "santos") || BuildConfig.FLAVOR == "saopaulo" || BuildConfig.FLAVOR == "fortaleza" || BuildConfig.FLAVOR == "braganca")
                        vehicle?.ratesGPS
                    else this.appPreferenceHelper.rate?.zaeRates!!.filter { rate ->
                        rate.type.contains(vehicle?.type!!)
                    }

                    // The display logic mirrors refreshRates, using the GPS list instead of the
                    // regular one.
                    if(!ratesItems!!.isEmpty()){
                        findViewById<ViewGroup>(R.id.rv_list).apply {
                            this.visibility = View.VISIBLE
                        }

                        findViewById<ViewGroup>(R.id.cl_without_rate).apply {
                            this.visibility = View.GONE
                        }

                        adapter.let {
                            it.rates.clear()
                            // The rates are copied into a new ArrayList before addAll, so the
                            // adapter receives a separate list object.
                            it.rates.addAll(ArrayList(ratesItems))
                            it.notifyDataSetChanged()
                        }
                    } else{
                        findViewById<ViewGroup>(R.id.rv_list).apply {
                            this.visibility = View.GONE
                        }

                        findViewById<ViewGroup>(R.id.cl_without_rate).apply {
                            this.visibility = View.VISIBLE
                        }
                    }

                } else {
                    // Unchecking the switch returns the list to the regular rates.
                    refreshRates()
                }
            }
        }
    }

    /**
     * Runs after onCreate and on every return to the foreground. It reloads the regular rates
     * unless the GPS switch is checked.
     */
    override fun onResume() {
        super.onResume()
        if (!findViewById<Switch>(R.id.sw_gps).isChecked) {
            refreshRates()
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshRates() {

        // These flavors take the rates from the vehicle; the others filter the stored rates by vehicle type
        val ratesItems = if((BuildConfig.FLAVOR == "santos") || BuildConfig.FLAVOR == "saopaulo" || BuildConfig.FLAVOR == "fortaleza" || BuildConfig.FLAVOR == "braganca")
            // vehicle?.rates is null when no vehicle was passed, and the !! check below then
            // throws before any view changes.
            vehicle?.rates
        else this.appPreferenceHelper.rate?.zaeRates!!.filter { rate ->
            rate.type.contains(vehicle?.type!!)
        }

        // With an empty list, only the views swap, and the adapter keeps its previous rows hidden
        // behind cl_without_rate. For example, after GPS rates were shown, an empty regular list
        // leaves those rows in the adapter.
        if(!ratesItems!!.isEmpty()) {
            findViewById<ViewGroup>(R.id.rv_list).apply {
                this.visibility = View.VISIBLE
            }

            findViewById<ViewGroup>(R.id.cl_without_rate).apply {
                this.visibility = View.GONE
            }

            adapter.let {
                it.rates.clear()
                it.rates.addAll(ArrayList(ratesItems))
                it.notifyDataSetChanged()
            }
        } else{
            findViewById<ViewGroup>(R.id.rv_list).apply {
                this.visibility = View.GONE
            }

            findViewById<ViewGroup>(R.id.cl_without_rate).apply {
                this.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A new Intent is built here, so only the rate and the vehicle are returned. The caller has to
     * match result code LAYOUT_COLUMNS, not RESULT_OK.
     */
    override fun onItemClick(view: View, zaeRate: Rate) {
        val returnIntent = Intent();
        returnIntent.putExtra(AppConstants.ZAE_RATE_KEY, zaeRate)
        returnIntent.putExtra(AppConstants.VEHICLE_KEY, vehicle)
        setResult(AppConstants.LAYOUT_COLUMNS, returnIntent)
        finish()
    }

    /**
     * Long presses are ignored in this activity.
     */
    override fun onItemLongClick(view: View, zaeRate: Rate) {
    }
    /**
     * This is set once in onCreate from the ATIVAR_RENOVAR extra.
     */
    private var ativarRenovar = 0
}
