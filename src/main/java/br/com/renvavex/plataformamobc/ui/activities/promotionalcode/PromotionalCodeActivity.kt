/*
 * Collects a promotional code, typed into a field or returned by the QR scanner activity, and
 * sends it to the Idoso presenter. The request also carries the IMEI, the user's global id, the
 * default location and a token. Each button click goes through ActionClickListener, which picks an
 * action by a position number. On success the returned user is saved and the activity finishes
 * with RESULT_OK. A string error makes the session presenter set a session key from the IMEI, and
 * setSessionActive then resends the request last built by sendCode.
 */
package br.com.renvavex.plataformamobc.ui.activities.promotionalcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeCupomActivity

import app.api.model.ApiResponse
import app.contracts.AppComponent
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.idoso.IdosoInteractorImpl
import app.idoso.IdosoPresenter
import app.idoso.IdosoPresenterImpl
import app.idoso.IdosoView
import app.model.ErrorMessage
import app.models.AppModule
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.session.SessionView
import app.ui.base2.BaseActivity
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.provideReportRepository
import parking.request.ElderlyLocationRequest

import kotlinx.android.synthetic.main.activity_promotional_code.*

import x.a.a.g
import x.a.a.h

class PromotionalCodeActivity : BaseActivity(), SessionView, IdosoView {

    lateinit var presenterSession: SessionPresenter
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var presenter: IdosoPresenter
    /**
     * Built on each sendCode call and reused by setSessionActive, so a session callback that
     * arrives before any send finds this lateinit property unassigned.
     */
    private lateinit var request: ElderlyLocationRequest
    /**
     * Keeps the most recent error dialog builder, even when the dialog was not shown because the
     * window lacked focus.
     */
    private var dialogBuilder: g.a? = null
    /**
     * True while the code field holds non-blank text; it drives the send button's enabled state.
     */
    private var hasInput = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val componentBuilder: AppComponent.Builder = AppComponent.builder()
        // The module is given this activity as its context before the component is built.
        componentBuilder.appModule = AppModule(
            this
        )
        val appComponent = componentBuilder.build() as AppComponent

        presenterSession = provideReportRepository(appComponent.sessionModule)
        appPreferenceHelper = appComponent.appPreferences()
        presenter = IdosoPresenterImpl()
        presenter = IdosoPresenterImpl(IdosoInteractorImpl())

        setContentView(R.layout.activity_promotional_code)


        // The activity is registered as the success and error callback on both presenters before
        // any request can be sent.
        presenter.setOnSuccess(this)
        presenter.setOnError(this)
        presenterSession.setOnSuccess(this)
        presenterSession.setOnError(this)

        iv_back.setOnClickListener (ActionClickListener(actionPosition = 0, target = this))
        // hasInput starts false, so the send button is disabled until something is typed.
        applyButtonEnabledState(bt_send, hasInput)
        tie_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Blank text counts as no input, so typing only "   " keeps the button disabled.
                hasInput = !text.isNullOrBlank()
                applyButtonEnabledState(bt_send, hasInput)
            }
        })

        bt_send.setOnClickListener (ActionClickListener(actionPosition = 1, target = this))

        // Finds the localized entry by its exact name; with no stored list or no match the title
        // becomes null.
        val textPromotional =  appPreferenceHelper.getScreenLanguages()?.firstOrNull {
            it.name == "BUTTON_PROMOTIONALL_CODE"
        }

        tv_title.text = textPromotional?.title

        bt_qrcode.setOnClickListener (ActionClickListener(actionPosition = 2, target = this))
    }

    /**
     * Position 0 goes back and 1 sends the field's text; any other value opens the QR scanner for
     * UNLOCK_REQUEST_CODE. target must be a PromotionalCodeActivity for 0 and 1, or the cast
     * throws.
     */
    class ActionClickListener(
        private val actionPosition: Int,
        private val target: Any
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(actionPosition) {
               0 -> (target as PromotionalCodeActivity).navigator.navigateBack()
               1 ->{
                    val code = (target as PromotionalCodeActivity).tie_code.text.toString();
                   target.sendCode(code)
                }
               else -> {
                    (target as BaseActivity).startActivityForResultIfResolvable(
                        QrCodeCupomActivity::class.java,
                        AppConstants.UNLOCK_REQUEST_CODE
                    )
                }
            }
        }
    }

    /** The back button's action. */
    fun interface Navigator {
        fun navigateBack()
    }

    /**
     * The back action defers to the activity's own onBackPressed.
     */
    val navigator = Navigator { onBackPressed() }

    fun sendCode(code: String) {
        // The button stays disabled during the request, until showError turns it back on or the
        // activity finishes.
        applyButtonEnabledState(bt_send, false)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(tie_code.windowToken, 0)

        // A missing stored user sends an empty global id.
        val globalId = appPreferenceHelper.getUser()?.globalId ?: ""


        request = ElderlyLocationRequest(
            params = mapOf(
                "elderlyCode" to code,
                "imei" to appPreferenceHelper.getImei(),
                "globalid" to globalId,
                "latitude" to PlataformaMobcApplication.defaultLocation?.latitude.toString(),
                "longitude" to PlataformaMobcApplication.defaultLocation?.longitude.toString(),
                "userToken" to if(appPreferenceHelper.getUserToken() == ""){
                    appPreferenceHelper.getAccessToken()
                }else{
                    appPreferenceHelper.getUserToken()
                },
            )
        )

        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only a connected active network lets the request go out; otherwise a local
            // connection alert is shown.
            if (connectivityManager.activeNetworkInfo?.isConnected == true) {
                //Then proceed to the internet connection
                presenter.loadIdoso(request)
            } else {
                val error = ErrorMessage().apply {
                    message.userTitle = getString(R.string.alert)
                    message.userMessage = getString(R.string.message_internet_connection)
                }
                showError(error)
            }
        } catch (ex: Exception) {
            // Any exception from the connectivity lookup or from loadIdoso is logged and shown as
            // a generic internet error.
            Log.e("Plataforma", "Error: ", ex)
            val error = ErrorMessage().apply {
                message.userTitle = """""".ifEmpty { getString(R.string.alert) }
                message.userMessage = """""".ifEmpty { getString(R.string.message_internet_error) }
            }
            showError(error)
        }
    }

    override fun showLoading(loading: Boolean) {
        // The button text is cleared while loading, so only the progress bar shows on it.
        if (loading) {
            progressBar.visibility = View.VISIBLE
            bt_send.text = ""
        } else {
            progressBar.visibility = View.GONE
            bt_send.text = getString(R.string.enviar_cupom)
        }
    }

    override fun showError(error: ErrorMessage) {
        // Re-enables sending so the user can retry after any error.
        applyButtonEnabledState(bt_send, true)
        // Builds and shows the dialog on the UI thread, so the method can be called from any
        // thread.
        this.runOnUiThread {
            val fragment = Fragment()
            val icon = getDrawable(R.drawable.ic_alert_message)
            val title = error.message.userTitle
            val description = error.message.userMessage
            val okText = getString(R.string.ok)
            val listener = ReportDialogListener(error, fragment, this)
            // Error dialog: colours, icon, texts, OK action, not cancelable
            val builder = g.a(this)
            builder.h(R.color.colorPrimary)
            builder.a(R.color.greyish_brown)
            builder.B = icon
            builder.b = title
            builder.k = Html.fromHtml(description)
            builder.l = okText
            builder.e(R.color.colorPrimary)
            builder.p = h.c(builder.a, R.color.greyish_brown)
            builder.S = true
            builder.t = listener
            builder.w = false
            builder.x = false
            dialogBuilder = builder
            // The dialog is shown only while the window has focus; otherwise it is built but not
            // displayed.
            if(hasWindowFocus()) {
                dialogBuilder?.g()
            }
            bt_send.text = getString(R.string.enviar_cupom)
        }
    }

    /**
     * A string error sets a session key from the IMEI instead of showing a message.
     */
    override fun showError(throwable: String) {
        presenterSession.setSessionKey(appPreferenceHelper.getImei())
    }

    override fun setSessionActive(active: Boolean) {
        // Resends the saved request whatever the value of active is.
        presenter.loadIdoso(request)
    }

    override fun showIdosoResponse(response: ApiResponse) {
        // Only a non-null user replaces the stored one; the result is RESULT_OK either way.
        val user = response.data?.user
        if(user != null){
            appPreferenceHelper.setUser(user)
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the scanner's request code is handled here, and a successful result without a
        // "qrcode" extra sends nothing.
        if (requestCode == AppConstants.UNLOCK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val code: String? = data?.getStringExtra("qrcode")
                code?.let { sendCode(it) }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's view is detached after the activity is destroyed.
        presenter.detachView()
    }
}
