/*
 * Shows a general tab with the stored credit balance, a mobility credit value, a ticket title and
 * cards that open card-registration and credit-purchase screens. onCreateView builds the component
 * that supplies AppPreferences and inflates the layout. onCreate reads productType from the
 * arguments, and onActivityCreated wires the click listeners and observes the activity-scoped
 * VehicleViewModel. onResume refreshes the balance and ticket title and chooses which balance
 * panel is visible. Every view lookup goes through findCachedView, whose cache is cleared in
 * onDestroyView, so lookups only work while the fragment has a view.
 */
package app.cards.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buycredits.BuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity
import app.ui.base.NavigationFragment
import app.forms.AppConstants
import app.forms.VehicleViewModel
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.models.Session
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable

class GeneralTabFragment : NavigationFragment() {

    companion object {
        /**
         * Value productType keeps when the fragment has no arguments.
         */
        private const val DEFAULT_INDEX = 0
    }

    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var rootView: View
    /**
     * onResume compares this value against 14 to choose panels in one flavor.
     */
    private var productType = DEFAULT_INDEX
    /**
     * Maps resource ids to views that have already been looked up; it stays null until the first
     * findCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing key, which matches DEFAULT_INDEX.
        arguments?.let { bundle ->
            productType = bundle.getInt(AppConstants.POSITION_KEY)
        }
    }

    /**
     * Runs after onCreateView, so appPreferenceHelper and the view already exist here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //SALDO RECARREGÁVEL/VALOR USADO MOBILIDADE
        val profile = appPreferenceHelper.getUser()
        val currentInfo = appPreferenceHelper.getCurrentInfo()
        // Visibility changes only when the flag is present; otherwise the layout default stays.
        // onResume later sets this same panel again.
        if(currentInfo?.response?.walletMobilityActive != null){
            //CARTAO MOBILIDADE
            val isActive = currentInfo.response!!.walletMobilityActive!!
            // Casting to a non-null type throws if findCachedView returns null.
            val clCreditoRenvavex = this.findCachedView(R.id.cl_credito_renvavex) as ConstraintLayout
            clCreditoRenvavex.visibility = if (isActive) View.VISIBLE else View.GONE
        }

        val walletRenvavex = profile?.walletRenvavex?.stringValue
        val tvCreditRenvavex = this.findCachedView(R.id.tv_credits_renvavex) as TextView
        tvCreditRenvavex.text = walletRenvavex


        //CARTÃO
        (this.findCachedView(R.id.cv_no_card) as MaterialCardView).setOnClickListener {
            val intent = Intent(requireContext(), RegisterCardActivity::class.java)
            startActivityForResult(intent, AppConstants.SLOT_COUNT)
        }

        (this.findCachedView(R.id.cl_card) as MaterialCardView).setOnClickListener {
            // The ViewModel is scoped to the activity, so any observer of errorMessage on that
            // activity receives the "OK" value.
            ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).apply {
                errorMessage.value = "OK"
            }
        }

        val btnTicket : MaterialCardView =
            this.findCachedView(R.id.cl_ticket) as MaterialCardView
        // The ticket card stays hidden for every flavor
         btnTicket.visibility = if(BuildConfig.FLAVOR == "recife"
             || BuildConfig.FLAVOR == "santos"
             || BuildConfig.FLAVOR == "pesqueira"
             || BuildConfig.FLAVOR == "riobranco"
             || BuildConfig.FLAVOR == "zaepelotas"
         ) View.GONE else View.GONE
        (this.findCachedView(R.id.cl_ticket) as MaterialCardView).setOnClickListener {
            ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)
            startActivity(Intent(requireActivity(), ConfirmBuyActivity::class.java))
        }

        //SALDO
        (this.findCachedView(R.id.cl_saldo) as MaterialCardView).setOnClickListener {
            // The balance card and the add-value button both use this request code, which is the
            // only one onActivityResult acts on.
            launchActivityForResult(BuyCreditsActivity::class.java, AppConstants.MAX_DAYS)
        }
        (this.findCachedView(R.id.bt_add_value) as MaterialButton).setOnClickListener {
            launchActivityForResult(BuyCreditsActivity::class.java, AppConstants.MAX_DAYS)
        }
        val vehicleViewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).apply {
            // Tied to viewLifecycleOwner, so the observer is removed with the view; in the recife
            // flavor an emission does nothing, and in every other flavor it reloads the ticket
            // title.
            statusMessage.observe(viewLifecycleOwner, Observer {
                when {
                    BuildConfig.FLAVOR == "recife" -> {

                    }
                    else -> {
                        observeTickets()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for this code, including a cancel, switches to the nav_park item; the cast
        // throws if the host is not MainActivity.
        if (AppConstants.MAX_DAYS == requestCode)
            (activity as MainActivity).clickNavigationItem(R.id.nav_park)
    }

    @SuppressLint("CheckResult")
    private fun observeTickets() {
        // When getTickets returns null, the safe-call chain skips the subscription entirely.
        val tickets = appPreferenceHelper.getTickets()
        val observer = tickets
            ?.toObservable()
            ?.takeLast(1)
        // The returned disposable is not kept, hence the CheckResult suppression; a list-backed
        // observable emits synchronously on the calling thread.
        observer?.subscribeBy(
            onError = { it.printStackTrace() },
            onComplete = { println("Done!") },
            onNext = {
                val title: TextView = rootView.findViewById(R.id.tv_title_ticket)
                title.text = it.ticketType
            }
        )
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A new component is built every time the view is created; appPreferenceHelper is only set
        // here, so it cannot be used before onCreateView.
        val builder = AppComponent.builder()
        builder.appModule = AppModule(requireContext())
        builder.session = Session()
        builder.appModule = AppModule(requireContext())
        val appComponent: AppComponent = builder.build()
        appPreferenceHelper = appComponent.appPreferences()

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_tab_general, container, false)
        rootView = root

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The ticket title is reloaded on every resume, not only when statusMessage emits.
        observeTickets()
        //SALDO
        val profile = appPreferenceHelper.getUser()
        val credits = profile?.credit
        val tvCredits = this.findCachedView(R.id.tv_saldo_value) as TextView
        tvCredits.text = credits

        //MOBILIDADE
        when {
            BuildConfig.FLAVOR == "saojosedoscampos" -> {
                if(this.productType == 14){
                    val clCreditoRenvavex = this.findCachedView(R.id.cl_credito_renvavex) as ConstraintLayout
                    clCreditoRenvavex.visibility = View.GONE
                    val clSaldo = this.findCachedView(R.id.cl_saldo) as MaterialCardView
                    clSaldo.visibility = View.VISIBLE
                }else{
                    val clCreditoRenvavex = this.findCachedView(R.id.cl_credito_renvavex) as ConstraintLayout
                    clCreditoRenvavex.visibility = View.VISIBLE
                    val clSaldo = this.findCachedView(R.id.cl_saldo) as MaterialCardView
                    clSaldo.visibility = View.GONE
                }
            }
            else -> {
                val clCreditoRenvavex = this.findCachedView(R.id.cl_credito_renvavex) as ConstraintLayout
                clCreditoRenvavex.visibility = View.GONE
                val clSaldo = this.findCachedView(R.id.cl_saldo) as MaterialCardView
                clSaldo.visibility = View.VISIBLE
            }
        }
   }

    /**
     * Returns the cached view or looks it up and stores it; returns null without caching when the
     * fragment has no view. An id that is not found is stored as null, which counts as a miss, so
     * it is searched again on the next call.
     */
    fun findCachedView(resourceId: Int) : View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![resourceId]
        if (view == null) {
            val fragmentView = this.view ?: return null
            view = fragmentView.findViewById<View>(resourceId)
            viewCache!![resourceId] = view
        }
        return view
    }

    // Clears the cached views.
    override fun onViewCleanup() {
        // Cached views belong to the destroyed hierarchy, so without clearing, a recreated view
        // would be served stale references.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewCleanup()
    } }
