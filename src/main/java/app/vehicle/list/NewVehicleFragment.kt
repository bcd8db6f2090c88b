/*
 * Collects a new vehicle's plate, type, model, year, state and city and sends them for
 * registration through a presenter, which reports back through the VehicleView methods implemented
 * here. The user picks a type from a horizontal list whose adapter calls onVehicleSelected. The
 * plate is typed twice, and the button unlocks at exactly seven characters. A tap checks that both
 * copies match, then builds a VehicleDetailsQuery from the fields plus tokens from preferences,
 * checks connectivity and hands the query to the presenter. Results arrive through showLoading,
 * showError or showVehicle, and every view lookup goes through a per-view cache that is cleared
 * when the view is destroyed.
 */
package app.vehicle.list

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.model.VehicleResponseHolder
import app.contracts.AppComponent
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.model.ErrorMessage
import app.model.VehicleType
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base.NavigationFragment
import app.ui.helpers.setButtonEnabled
import app.ui.helpers.setupPlateInput
import app.vehicle.api.VehicleDetailsQuery
import app.ticket.adapter.VehicleAdapter
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import x.a.a.g.a as DialogBuilder
import x.a.a.h

class NewVehicleFragment : NavigationFragment(), VehicleView, VehicleAdapter.OnVehicleSelectedListener,
    TextView.OnEditorActionListener {

    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var presenter: VehiclePresenter
    /**
     * Last query built by submitVehicle; showVehicle sets it back to null once a registration
     * succeeds.
     */
    private var vehicleRequest: VehicleDetailsQuery? = null
    /**
     * Type chosen in the list; while it stays null, submitVehicle does nothing.
     */
    private var vehicle: VehicleType? = null
    private var mainActivity: MainActivity? = null
    private var rootView: View? = null
    private var vehicleAdapter: VehicleAdapter? = null
    private var errorDialog: DialogBuilder? = null

    /**
     * Maps view ids to views of the current hierarchy; created on first lookup and emptied in
     * onDestroyView so a recreated view is never served stale widgets.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Set by the plate field's text watcher: true while the plate text is non-blank.
     */
    private val plateValid = AtomicBoolean(false)

    override fun onVehicleSelected(vehicle: VehicleType) {
        this.vehicle = vehicle
    }

    /**
     * Returns the cached view, or looks it up in the fragment's current view and caches a non-null
     * hit; misses are not cached, so later calls retry. Callers cast with a non-null `as`, so a
     * lookup before onCreateView returns or after onDestroyView throws.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!![id] ?: view?.findViewById<View>(id)?.also { viewCache!![id] = it }
    }

    /**
     * Only runs when a vehicle type has been selected. The button is disabled first so repeated
     * taps cannot send twice; showError turns it back on.
     */
    private fun submitVehicle() {
        vehicle?.let {
            val bt = findViewCached(R.id.bt_new_vehicle) as MaterialButton
            bt.setButtonEnabled(false)
            // Prefers the user token and falls back to the access token only when the user token
            // is exactly "", so a user token of "abc" is sent as is.
            val usertoken = if (appPreferenceHelper.getUserToken() == "") {
                appPreferenceHelper.getAccessToken()
            } else {
                appPreferenceHelper.getUserToken()
            }
            // Sends an empty global id when no user is stored.
            val globalid = appPreferenceHelper.getUser()?.globalId ?: ""
            // Field texts are sent raw, not trimmed or upper-cased; the case-folding in the click
            // handler is only for comparing the two plate entries.
            val props = mapOf(
                "plate" to (findViewCached(R.id.editTextPlacaLetras) as TextInputEditText).text.toString(),
                "type" to String.format("%s", it.image),
                "model" to (findViewCached(R.id.tie_model) as TextInputEditText).text.toString(),
                "year" to (findViewCached(R.id.tie_year) as TextInputEditText).text.toString(),
                "state" to (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).text.toString(),
                "city" to (findViewCached(R.id.tie_city) as TextInputEditText).text.toString(),
                "userToken" to usertoken,
                "globalid" to globalid
            )

            vehicleRequest = VehicleDetailsQuery(props)

            try {
                val context = requireContext()
                val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo
                // No active network, or one not connected, shows the connection alert instead of
                // calling the presenter.
                if (networkInfo == null || !networkInfo.isConnected) {
                    val error = ErrorMessage()
                    error.apiError.userTitle = context.getString(R.string.alert)
                    error.apiError.userMessage = context.getString(R.string.message_internet_connection)
                    showError(error)
                    // Returns from submitVehicle itself, leaving the built query in vehicleRequest
                    // unsent.
                    return
                }
                vehicleRequest?.let { request -> presenter.addVehicle(request) }

            } catch (e: Exception) {
                // Any exception from the connectivity check or from addVehicle ends here and is
                // reported as an internet error, which also re-enables the button through
                // showError.
                Log.e("Plataforma", "Error: ", e)
                val context = requireContext()
                val error = ErrorMessage()
                error.apiError.userTitle = context.getString(R.string.alert)
                error.apiError.userMessage = context.getString(R.string.message_internet_error)
                showError(error)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Preferences come from a component built anew each time the view is created.
        appPreferenceHelper = AppComponent.builder().appModule(AppModule(context)).build()
            .preferenceHelper()
        presenter = VehiclePresenterImpl()
        presenter = VehiclePresenterImpl(VehicleInteractorImpl())
        rootView = inflater.inflate(
            R.layout.fragment_new_vehicle, container,
            false
        )
        // The adapter exists only when cached info holds vehicle types; otherwise the list gets no
        // adapter, no type can be picked and submitting does nothing.
        appPreferenceHelper.getCurrentInfo()?.response?.vehicleTypes?.let {
            vehicleAdapter = VehicleAdapter(it, requireActivity(), this)
        }
        // Registers this fragment with the presenter as its VehicleView.
        presenter.attachView(this)
        presenter.onError(requireContext())
        // Throws ClassCastException if the hosting activity is not MainActivity.
        mainActivity = activity as MainActivity
        return rootView
    }

    /**
     * Enabled styling needs a plate text of exactly seven characters and plateValid: "ABC1D23"
     * enables the button, while "ABC1D2" or "ABC1D234" leaves it gray and unclickable.
     */
    private fun updateSubmitButton() {
        if ((findViewCached(R.id.editTextPlacaLetras) as AppCompatEditText).text.toString().length == 7 && plateValid.get()) {
            val context = requireContext()
            val bt = findViewCached(R.id.bt_new_vehicle) as MaterialButton
            bt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecond_dark))
            bt.setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
            bt.setClickable(true)
            bt.setCornerRadius(80)
            bt.isEnabled = true
        } else {
            val context = requireContext()
            val bt = findViewCached(R.id.bt_new_vehicle) as MaterialButton
            bt.setBackgroundColor(ContextCompat.getColor(context, R.color.semi_gray))
            bt.setTextColor(ContextCompat.getColor(context, R.color.white))
            bt.setClickable(false)
            bt.setCornerRadius(80)
            bt.isEnabled = false
        }
    }


    /**
     * Re-enables the submit button first so the user can retry after any error.
     */
    override fun showError(error: ErrorMessage) {
        val bt = findViewCached(R.id.bt_new_vehicle) as MaterialButton
        bt.setButtonEnabled(true)
        // Returns without a dialog once the fragment is detached from its activity.
        val activity = this.activity ?: return
        val fragment = Fragment()
        val icon = R.drawable.ic_alert_message
        val drawable = activity.getDrawable(icon)

        val userTitle = error.apiError.userTitle

        val userMessage = error.apiError.userMessage

        val ok = activity.getString(R.string.ok)

        val listener = ReportDialogListener(error, fragment, activity)

        val dialogBuilder = DialogBuilder(activity)
        dialogBuilder.h(R.color.colorPrimary)
        dialogBuilder.a(R.color.greyish_brown)
        dialogBuilder.B = drawable
        dialogBuilder.b = userTitle
        dialogBuilder.k = Html.fromHtml(userMessage)
        dialogBuilder.l = ok
        dialogBuilder.e(R.color.colorPrimary)
        dialogBuilder.p = h.c(dialogBuilder.a, R.color.greyish_brown)
        dialogBuilder.S = true
        dialogBuilder.t = listener
        dialogBuilder.w = false
        dialogBuilder.x = false
        errorDialog = dialogBuilder
        // The dialog is only shown while the fragment is added, though the builder is stored
        // either way.
        if (isAdded) errorDialog?.g()
        val button = findViewCached(R.id.bt_new_vehicle) as Button
        // Restores the label that showLoading(true) blanks.
        button.text = getString(R.string.cadatrar_card)
    }

    override fun  showLoading(isLoading: Boolean) {
        if (isAdded) {
            // While loading, the progress bar replaces the button label.
            if (isLoading) {
                (findViewCached(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
                (findViewCached(R.id.bt_new_vehicle) as Button).text = ""
            } else {
                // Restores the enabled look regardless of the plate state; the next plate edit
                // reapplies the length rule through updateSubmitButton.
                rootView?.apply {
                    val context = requireContext()
                    val bt = findViewCached(R.id.bt_new_vehicle) as MaterialButton
                    bt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecond_dark))
                    bt.setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
                    bt.setClickable(true)
                    bt.setCornerRadius(80)
                    bt.isEnabled = true
                }
                (findViewCached(R.id.progressBar) as ProgressBar).visibility = View.GONE
            }
            (findViewCached(R.id.bt_new_vehicle) as Button).text =
                getString(R.string.cadatrar_card)
        }
    }

    /**
     * On success, stores the returned vehicles in preferences when the response has them. It then
     * clears the plate, model and year, while the confirmation plate, state and city keep their
     * text.
     */
    override fun showVehicle(vehicleResponse: VehicleResponseHolder) {
        vehicleResponse.response?.let { appPreferenceHelper.setVehicles(it.vehicles) }
        vehicleRequest = null
        (findViewCached(R.id.editTextPlacaLetras) as AppCompatEditText).text?.clear()
        (findViewCached(R.id.tie_model) as AppCompatEditText).text?.clear()
        (findViewCached(R.id.tie_year) as AppCompatEditText).text?.clear()
        // The view model is scoped to the activity, so other fragments of the same activity see
        // this response.
        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).vehicleList.value = vehicleResponse
        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).messageText.setValue("")
        // Leaves the form by switching the main navigation to the parking item.
        mainActivity?.clickNavigationItem(R.id.nav_park)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Done on the year field acts like the button click, so the plate-confirmation comparison and
     * the length check apply.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done is always consumed, even when the plate is not ready, so the keyboard action goes
        // no further; any other action returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if ((findViewCached(R.id.editTextPlacaLetras) as AppCompatEditText).text.toString().length == 7 && plateValid.get()) {
                (findViewCached(R.id.bt_new_vehicle) as MaterialButton).performClick()
            }
            return true
        } else {
            return false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Vehicle types scroll horizontally in one row.
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        (findViewCached(R.id.rv_vehicle) as RecyclerView).layoutManager = layoutManager
        (findViewCached(R.id.rv_vehicle) as RecyclerView).adapter = vehicleAdapter
        (findViewCached(R.id.tie_year) as TextInputEditText)
            .setOnEditorActionListener(this)

        (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setAdapter(
            ArrayAdapter(
                view.context,
                R.layout.select_dialog_item_material,
                resources.getStringArray(R.array.estados)
            )
        )

        // Applies the initial button state, gray while the plate field is empty.
        updateSubmitButton()

        (findViewCached(R.id.editTextPlacaLetras) as TextInputEditText).setupPlateInput()
        (findViewCached(R.id.editTextPlacaLetras_confirm) as TextInputEditText).setupPlateInput()

        (findViewCached(R.id.bt_new_vehicle) as MaterialButton).setOnClickListener {
            // Hides the keyboard before validating, whichever field has focus.
            activity?.let { activity ->
                activity.currentFocus?.let { focus ->
                    val imm: InputMethodManager =
                        activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focus.windowToken, 0)
                }
            }

            // Compares the two plate entries after upper-casing and trimming, so "abc1d23 "
            // matches "ABC1D23". A mismatch marks both fields and shows a toast, and nothing is
            // sent.
            if (((findViewCached(R.id.editTextPlacaLetras_confirm) as AppCompatEditText).text.toString()
                    .toUpperCase().trim()) == ((findViewCached(R.id.editTextPlacaLetras) as AppCompatEditText).text.toString()
                    .toUpperCase().trim())
            ) {
                submitVehicle()
            } else {
                (findViewCached(R.id.editTextPlacaLetras_confirm) as EditText).error =
                    getString(R.string.placa_diferentes)
                (findViewCached(R.id.editTextPlacaLetras) as EditText).error =
                    getString(R.string.placa_diferentes)
                Toast.makeText(
                    requireContext(), getString(R.string.favor_verificar_a_placa),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }

        (findViewCached(R.id.editTextPlacaLetras) as TextView).addTextChangedListener(object :
                TextWatcher {
                // Only the main plate field is watched, so editing the confirmation field never
                // changes the button state.
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Records only non-blankness; the seven-character rule is checked in
                    // updateSubmitButton. For example, clearing the plate in showVehicle sets this
                    // to false and grays the button.
                    plateValid.set(!(s.isNullOrBlank()))
                    updateSubmitButton()
                }

            }
            )

        // Default city and state for the build's city
        when ("mobfacil") {
            "recife" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Recife")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("Pernambuco")
            }
            "riobranco" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Rio Branco")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("Acre")
            }
            "zaepelotas" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Pelotas")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("Rio Grande do Sul")
            }
            "santos" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Santos")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("São Paulo")
            }
            "curitiba" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Curitiba")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("Paraná")
            }
            "saojosedoscampos" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("São José dos Campos")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("São Paulo")
            }
            "saojosedoscampos" -> {
                (findViewCached(R.id.tie_city) as TextInputEditText).setText("Bragança Paulista")
                (findViewCached(R.id.tie_state) as AppCompatAutoCompleteTextView).setText("São Paulo")
            }
        }
    }

    /**
     * Drops every cached view so lookups after recreation search the new hierarchy.
     */
    override fun onViewCleanup() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is released so nothing keeps the old widgets alive through the
        // cache.
        onViewCleanup()
    }
}
