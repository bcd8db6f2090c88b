/*
 * Screen for editing the stored user's address: onCreate wires a presenter by hand, fills the form
 * from the stored user and attaches AddressClickListener to the back and save buttons. A save
 * builds an AddressRequest from the form and the stored tokens and, when a network is connected,
 * passes it to the presenter. The activity registers itself as the presenter's view. Its UserView2
 * methods toggle the progress bar and save button, build an error dialog, or store the returned
 * user and close the screen; the activity also calls the first two itself on network failures.
 */
package br.com.renvavex.plataformamobc.ui.activities.address

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ProgressBar
import app.api.model.TermsResponse
import app.contracts.AppComponent
import app.login.model.UserInteractorImpl2
import app.login.model.UserPresenter2
import app.login.model.UserPresenterImpl
import app.login.model.UserView2
import app.model.ErrorMessage
import app.models.AppModule
import app.network.payload.AddressRequest
import app.prefs.AppPreferences
import app.ui.base2.BaseActivity
import app.ui.helpers.applyButtonEnabledState
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.Objects
import x.a.a.g

class ProfileAddressActivity: BaseActivity(), UserView2 {

    lateinit var presenterUserUpdateAddress: UserPresenter2
    lateinit var appPreferenceHelper: AppPreferences
    /**
     * Holds the builder from the most recent showError call; each call replaces it.
     */
    private var dialog: g.a? = null
    /**
     * Starts as "" and is only updated on a save click when the stored user has a globalId;
     * otherwise the previous value is sent.
     */
    private var profileId: String = ""

    override fun showError(error: ErrorMessage) {
        val drawable = getDrawable(R.drawable.ic_alert_message)
        // A null userTitle or userMessage is replaced with an empty string.
        val title = error.message.userTitle ?: ""
        val message = error.message.userMessage ?: ""
        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b_3 = title
        builder.k_2 = message
        builder.f(R.string.simple_dialog_text_button)
        builder.e(R.color.colorPrimary)
        builder.w_3 = false
        builder.x_3 = false
        this.dialog = builder

        // g() is called only while the window has focus; otherwise the builder is just kept in
        // dialog and nothing more happens in this method.
        if (hasWindowFocus()) {
            this.dialog?.g()
        }
    }

    override fun showLoading(loading: Boolean) {
        // While loading, the button's label is cleared; the button is not disabled here, since the
        // save click already calls applyButtonEnabledState(false).
        if (loading) {
            val progressBar = this.findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = ProgressBar.VISIBLE

            val buttonCriarConta = this.findViewById<MaterialButton>(R.id.bt_update_edit)
            buttonCriarConta.text = ""
        } else {
            // Ending a load re-enables the button and restores its salvar label, undoing both the
            // cleared text and the state set by the save click.
            val progressBar = this.findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = ProgressBar.GONE

            // Button
            val buttonEnvoyar = findViewById<MaterialButton>(R.id.bt_update_edit)
            buttonEnvoyar.isEnabled = true
            buttonEnvoyar.text = getString(R.string.salvar)
            buttonEnvoyar.applyButtonEnabledState(true)
        }
    }

    override fun showResponse(response: TermsResponse) {
        // The screen finishes even when the response has no user; in that case the stored user
        // stays as it was.
        val user = response.data?.user
        if (user != null) {
            appPreferenceHelper.setUser(user)
        }
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dependency injection written out by hand
        val builder = AppComponent.builder()
        builder.appModule = AppModule(this)
        val appComponent = builder.build() as AppComponent
        Objects.requireNonNull(appComponent.presenterModule)
        // This presenter is replaced a few lines below by one built on UserInteractorImpl2, and
        // only that second one gets attachView and onError.
        presenterUserUpdateAddress = UserPresenterImpl()
        appPreferenceHelper = appComponent.appPreferenceHelper()
        Objects.requireNonNull(appComponent.presenterModule)
        val interactor = UserInteractorImpl2()
        val presenter = UserPresenterImpl(interactor)
        presenterUserUpdateAddress = presenter

        // attachView and onError run before setContentView, so a view lookup triggered during them
        // would return null.
        presenter.attachView(this)
        presenterUserUpdateAddress.onError(this)

        setContentView(R.layout.activity_profile_address)

        // Fields are prefilled only when a stored user with an address exists; otherwise the form
        // starts empty.
        val user = appPreferenceHelper.getUser()
        if (user != null && user.address != null) {
            findViewById<TextInputEditText>(R.id.ed_address_profile).setText(user.address!!.address)
            findViewById<TextInputEditText>(R.id.ed_state_profile).setText(user.address!!.state)
            findViewById<TextInputEditText>(R.id.ed_city_profile).setText(user.address!!.city)
            findViewById<TextInputEditText>(R.id.ed_number_profile).setText(user.address!!.number)
            findViewById<TextInputEditText>(R.id.ed_district_profile).setText(user.address!!.district)
            findViewById<TextInputEditText>(R.id.ed_zipcode_profile).setText(user.address!!.zipcode)
            findViewById<TextInputEditText>(R.id.ed_addinfo_profile).setText(user.address!!.additionalInformation)
        }

        // The Int chooses the action in AddressClickListener: 0 goes back, 1 saves.
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener(AddressClickListener(0,this))
        findViewById<MaterialButton>(R.id.bt_update_edit).setOnClickListener(AddressClickListener(1,this))
    }

    /**
     * One listener class serves both buttons by switching on kind and casting target to
     * ProfileAddressActivity; any other kind throws NullPointerException, and a target of another
     * type throws ClassCastException.
     */
    class AddressClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                // Going through the back-press dispatcher lets any registered callbacks handle the
                // event before the default back action.
                0 -> (target as ProfileAddressActivity).onBackPressedDispatcher.onBackPressed()
                1 -> {
                    val activity = target as ProfileAddressActivity
                    val viewP = activity.findViewById<TextInputEditText>(R.id.ed_address_profile)
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Any view in the window supplies the token needed to hide the keyboard; the
                    // address field is used here.
                    imm.hideSoftInputFromWindow(viewP.windowToken, 0)

                    // Button
                    val buttonAvancar = activity.findViewById<MaterialButton>(R.id.bt_update_edit)
                    // showLoading(false) is the only place in this file that turns the button back
                    // on.
                    buttonAvancar.applyButtonEnabledState(false)

                    activity.appPreferenceHelper.getUser()?.globalId?.let {     activity.profileId=it }

                    // The token is the stored user token, or the access token when the user token
                    // is an empty string; the form values are passed as typed, in the order the
                    // AddressRequest constructor takes them.
                    val request = AddressRequest(
                        activity.profileId,
                        if (activity.appPreferenceHelper.getUserToken() == "") activity.appPreferenceHelper.getAccessToken() else activity.appPreferenceHelper.getUserToken(),
                        activity.findViewById<TextInputEditText>(R.id.ed_zipcode_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_address_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_district_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_city_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_state_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_number_profile).text.toString(),
                        activity.findViewById<TextInputEditText>(R.id.ed_addinfo_profile).text.toString())

                    try {
                        // activeNetworkInfo is null when there is no active network; only a
                        // connected network lets the request reach the presenter's login.
                        val access = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val info = access.activeNetworkInfo
                        if (info != null && info.isConnected) {
                            activity.presenterUserUpdateAddress.login(request)
                        } else {
                            // When offline, the loading state is reset and an alert is shown
                            // without calling the presenter.
                            val error = ErrorMessage()
                            error.message.userTitle = activity.getString(R.string.alert)
                            error.message.userMessage = activity.getString(R.string.message_internet_connection)
                            activity.showLoading(false)
                            activity.showError(error)
                        }
                    } catch (e: Exception) {
                        // Any exception from the connectivity check or from starting the request
                        // ends in the same reset, followed by a generic internet error alert.
                        Log.e("Plataforma", "Error: ", e)
                        val error = ErrorMessage()
                        error.message.userTitle = activity.getString(R.string.alert)
                        error.message.userMessage = activity.getString(R.string.message_internet_error)
                        activity.showLoading(false)
                        activity.showError(error)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }
}
