/*
 * Shows the user's purchase history in an expandable list, with an empty-state layout when there
 * is nothing to show. When the view is created, it builds its dependencies from an AppComponent
 * and attaches itself to the presenter. It then sends a history request if a network is connected,
 * or shows an error dialog if not. Results come back through showList, through showStatus, or
 * through the shared view model's alarmState, and each path replaces purchases before calling
 * updatePurchasesVisibility. That method posts one PurchaseHistoryUpdater per purchase to fill the
 * adapter. The options menu can filter the list by station name.
 */
package app.history.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.history.HistoricoCompraActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity

import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.contracts.AppComponent
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.forms.SharedViewModel
import app.model.PurchaseHistory
import app.model.ErrorMessage
import app.api.model.HistoryResponseHolder
import app.devices.filter.ImeiFilterRequest
import app.prefs.AppPreferences
import app.ticket.adapter.PurchaseHistoryAdapter
import app.ui.base.NavigationFragment
import app.forms.ReportDialogListener

import java.util.ArrayList
import java.util.HashMap

/**
 * The presenter calls back into this class through the HistoryResultView methods, and every list
 * refresh ends in updatePurchasesVisibility or the same logic in onOptionsItemSelected.
 */
class PurchaseHistoryFragment : NavigationFragment(), HistoryResultView {

    /**
     * The progress bar is only toggled while the fragment is attached, so late presenter callbacks
     * after detaching change nothing.
     */
    override fun setLoading(loading: Boolean) {
        if (isAdded) {
            val view = rootView.findViewById<View>(R.id.progressBar)
            view.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.tab_history_main, menu)
        // The menu is kept so that showList can add station filter entries later; until this runs,
        // menu is null and those entries are skipped.
        this.menu = menu
    }

    var displayMetrics: DisplayMetrics? = null

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 90dp at density 2.0 gives
     * 180.5, which becomes 180.
     */
    fun dpToPx(dp: Float): Int {
        val density = resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val inflate = layoutInflater.inflate(
            R.layout.fragment_tab_purchases_history,
            viewGroup,
            false
        )
        // rootView must be set before anything below, because setLoading, showError and the
        // visibility helpers all read it.
        inflate.also { rootView = it }
        if (activity is MainActivity) {
            main = activity as MainActivity
        } else if (activity is HistoricoCompraActivity) {
            main = activity as HistoricoCompraActivity
        }
        listView = rootView.findViewById<View>(R.id.expList_purchases) as ExpandableListView
        displayMetrics = DisplayMetrics()
        val requireActivity = requireActivity()
        requireActivity.windowManager.defaultDisplay.getMetrics(
            displayMetrics
        )

        // The group indicator is drawn near the right edge, e.g. a 1080px width at density 2.0
        // gives bounds 900 to 1060.
        displayMetrics?.widthPixels?.let {
            listView.setIndicatorBounds(
                it - dpToPx(90f),
                it - dpToPx(10f)
            )
        }
        val appComponent: AppComponent = DaggerAppComponent.builder()
            .appModule(AppModule(context!!))
            .build()
        appPreferenceHelper = appComponent.prefs()
        presenter = appComponent.userRepository.provideUserRepository()
        presenter = appComponent.presenter()
        presenter.attachView(this)
        presenter.onError(requireContext())
        val requireActivity2 = requireActivity()
        // The adapter starts with the fragment's own purchases list and index; later items reach
        // it through PurchaseHistoryUpdater.
        adapter = PurchaseHistoryAdapter(requireActivity2, purchases, purchaseIndex)
        listView.setAdapter(adapter)
        // The user token is used when it is set; an empty userToken falls back to the access
        // token. A missing user type becomes an empty string.
        historyRequest = ImeiFilterRequest(
            appPreferenceHelper.imei,
            if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
            appPreferenceHelper.user?.userType?.toString() ?: "",
            "0"
        )
        try {
            val applicationContext = requireContext()
            val systemService = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            val activeNetworkInfo = (systemService as ConnectivityManager).activeNetworkInfo
            // With no active network, or one that is not connected, no request is sent and only
            // the connection alert is shown.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                val requireContext = requireContext()
                val errorMessage = ErrorMessage()
                errorMessage.body.title = requireContext.getString(R.string.alert)
                errorMessage.body.message = requireContext.getString(R.string.message_internet_connection)
                showError(errorMessage)

            } else {
                presenter.requestStatus(historyRequest)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val requireContext2 = requireContext()
            val errorMessage2 = ErrorMessage()
            errorMessage2.body.title = requireContext2.getString(R.string.alert)
            errorMessage2.body.message = requireContext2.getString(R.string.message_internet_error)
            showError(errorMessage2)
        }
        // Obter o SharedViewModel compartilhado
        val sharedViewModel = ViewModelProvider(requireActivity())[SharedViewModel::class.java]

        // The observer ignores the emitted value and reads the stored history from preferences;
        // the progress bar is hidden even when no history is stored.
        sharedViewModel.alarmState.observe(viewLifecycleOwner) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE

            // Atualizar a lista de compras se necessário
            val history = appPreferenceHelper.history.response?.purchaseHistory
            if (history != null) {
                purchases = history
                updatePurchasesVisibility()
            }
        }
        return rootView
    }

    /**
     * Switches between the list and the empty-state layout. When purchases has items, each one is
     * handed to the adapter by its own runnable; runOnUiThread runs it at once when already on the
     * UI thread.
     */
    private fun updatePurchasesVisibility() {
        if (purchases.isNotEmpty()) {
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_history).visibility = View.GONE
            listView.visibility = View.VISIBLE

            for (preferenceHistory in purchases) {
                requireActivity().runOnUiThread(PurchaseHistoryUpdater(this, preferenceHistory))
            }
        } else {
            listView.visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_history).visibility =
                View.VISIBLE
        }
    }

    /**
     * Returns quietly if the fragment has no activity; the dialog is built and kept in dialog even
     * when the fragment is not added, but it is only acted on while added.
     */
    override fun showError(error: ErrorMessage) {
        val activity = this.activity ?: return
        val builder = x.a.a.g.a(activity)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = activity.getDrawable(R.drawable.ic_alert_message)
        builder.b = error.body.title
        builder.k = Html.fromHtml(error.body.message)
        builder.l = activity.getString(R.string.ok)
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = ReportDialogListener(error, Fragment(), activity)
        builder.w = false
        builder.x = false
        dialog = builder
        if (isAdded) {
            dialog?.g()
        }

    }

    private lateinit var presenter: HistoryView
    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var rootView: View
    private lateinit var main: Any
    private lateinit var historyRequest: ImeiFilterRequest
    /**
     * Replaced wholesale whenever a new history arrives, and read by the station filter in
     * onOptionsItemSelected.
     */
    private var purchases: ArrayList<PurchaseHistory> = ArrayList()
    private val purchaseIndex = HashMap<PurchaseHistory, PurchaseHistory>()
    lateinit var adapter: PurchaseHistoryAdapter
    private lateinit var listView: ExpandableListView
    private var dialog: x.a.a.g.a? = null
    /**
     * Holds the distinct station names in the order the menu shows them; each name's index becomes
     * its menu item id.
     */
    private var filterNames: Array<String>? = null
    private var menu: Menu? = null

    override fun showList(response: StationPurchaseHistoryResponseHolder) {
        // Only the bicicletar flavor takes the history from this reply and builds station filters;
        // every flavor still refreshes the visibility at the end.
        if (BuildConfig.FLAVOR == "bicicletar") {
            val responseData = response.data
            if (responseData != null) {
                val history = responseData.purchaseHistory
                if (history != null) {
                    purchases = history
                    // Pega os nomes das estações e cria um Set para garantir que sejam únicos
                    val stationNames = purchases.map { it.stationName }.toSet()

                    // Converte o Set em Array
                    filterNames = stationNames.toTypedArray()
                    if (this.menu != null) {
                        val mainSubMenu = this.menu!!.findItem(R.id.action_filter)?.subMenu
                        // The "all" entry uses item id -1 so it cannot clash with station indexes,
                        // which start at 0.
                        mainSubMenu?.add(0, -1, 0, context?.getString(R.string.todos_historico))
                    }
                    if (this.filterNames != null) {
                        // Station names are de-duplicated first, so a history with stations A, B,
                        // A adds menu items A with id 0 and B with id 1.
                        for (i in 0 until this.filterNames!!.size) {
                            if (this.menu != null) {
                                val mainSubMenu1 = this.menu!!.findItem(R.id.action_filter)?.subMenu
                                mainSubMenu1?.add(0, i, 0, filterNames!![i])
                            }
                        }
                    }
                    this.menu!!
                }
            }
        }
        updatePurchasesVisibility()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val halfMenu: MutableList<PurchaseHistory>
        val itemId = menuItem.itemId
        if (itemId != android.R.id.home) {
            // Selecting the filter parent only opens its submenu, so the list is left unchanged.
            if (itemId == R.id.action_filter) {
                return true
            }
            // A fresh empty adapter is set first so that the filtered or full set replaces what
            // was shown, rather than being appended to it.
            adapter = PurchaseHistoryAdapter(requireActivity(), ArrayList(), HashMap())
            listView.setAdapter(adapter)
            if (menuItem.itemId == -1) {
                updatePurchasesVisibility()
            } else {
                val halfMenu2 = mutableListOf<PurchaseHistory>()
                halfMenu = halfMenu2
                for (preferenceHistory in purchases) {
                    // Matching uses the menu item's title against each stationName, so the filter
                    // depends on the titles added in showList.
                    if (preferenceHistory.stationName == menuItem.title) {
                        halfMenu2.add(preferenceHistory)
                    }
                }
                if (halfMenu.isNotEmpty()) {
                    rootView.findViewById<ConstraintLayout>(R.id.cl_without_history).visibility =
                        View.GONE
                    listView.visibility = View.VISIBLE

                    for (item in halfMenu) {
                        requireActivity().runOnUiThread(PurchaseHistoryUpdater(this, item))
                    }

                } else {
                    listView.visibility = View.GONE
                    rootView.findViewById<ConstraintLayout>(R.id.cl_without_history).visibility =
                        View.VISIBLE
                }
            }
        } else {
            // The home button closes the host activity; main is only assigned for these two
            // activity types in onCreateView.
            if (main is MainActivity) {
                (main as MainActivity).finish()
            } else {
                (main as HistoricoCompraActivity).finish()
            }
        }
        return true
    }

    override fun showResponse(stationHistoryResponse: StationHistory) {
        return
    }

    /**
     * The reply of this fragment's own request (ws7). Hosted alone no usage page publishes the
     * history, so the reply fills the list; beside UsageFragment the shared history does.
     */
    override fun showStatus(historyResponse: HistoryResponseHolder) {
        if (main !is HistoricoCompraActivity) return
        historyResponse.response?.purchaseHistory?.let { purchases = it }
        updatePurchasesVisibility()
    }
}
