/*
 * Lets the user submit an elderly code, typed into tie_code or scanned by QR, together with the
 * IMEI, global id, location and token. sendCode builds and stores the request, checks
 * connectivity, then hands the request to the Idoso presenter. Results come back through the view
 * callbacks: showIdosoResponse saves the user and closes with RESULT_OK, and the ErrorMessage
 * overload of showError shows an alert. The String overload of showError restarts the session,
 * after which setSessionActive resends the stored request, so sendCode must run first.
 */
package br.com.renvavex.plataformamobc.ui.activities.elderly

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
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.model.ErrorMessage
import app.api.model.ApiResponse
import parking.request.ElderlyLocationRequest
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.idoso.IdosoInteractorImpl
import app.idoso.IdosoPresenter
import app.idoso.IdosoPresenterImpl
import app.idoso.IdosoView
import app.session.SessionPresenter
import app.session.SessionView
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.provideReportRepository
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import kotlinx.android.synthetic.main.activity_elderly.*
import x.a.a.g
import x.a.a.h

class ElderlyActivity : BaseActivity(), SessionView, IdosoView {
    /**
     * This overload does not display the text. It restarts the session for this device's IMEI, and
     * setSessionActive then resends the pending request.
     */
    override fun showError(throwable: String) {
        presenterSession.startSession(appPreferenceHelper.getImei())
    }

    override fun showIdosoResponse(response: ApiResponse) {
        // A response without a user leaves the stored user unchanged, but the screen still closes
        // with RESULT_OK.
        response.data?.user?.let {
            appPreferenceHelper.setUser(it)
        }

        setResult(RESULT_OK)
        finish()

    }

    /** The back button's action. */
    fun interface BackHandler {
        fun handle()
    }

    /**
     * Kept as a field so that ButtonClickListener index 0 runs the same path as the system back
     * key.
     */
    val backHandler = BackHandler { onBackPressed() }

    fun sendCode(code: String) {
        // Disabled first so that a repeated tap cannot send twice. showError enables it again.
        bt_send.applyButtonEnabledState(false)

        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            tie_code.windowToken,
            0
        )

        // A missing user or global id is sent as an empty string.
        val gId = appPreferenceHelper.getUser()?.globalId.orEmpty()

        // The request is stored in the field instead of a local because setSessionActive resends
        // it after a session restart.
        run {
            request = ElderlyLocationRequest(mapOf(
                "elderlyCode" to code,
                "imei" to appPreferenceHelper.getImei(),
                "globalid" to gId,
                "latitude" to PlataformaMobcApplication.defaultLocation?.latitude.toString(),
                "longitude" to PlataformaMobcApplication.defaultLocation?.longitude.toString(),
                "userToken" to if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken()
            ))
        }

        try {
            val connManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            val netInfo = connManager.activeNetworkInfo
            // With no active network, or one that is not connected, the connection alert is shown
            // and the method returns without a request. showError re-enables the button.
            if (netInfo == null || !netInfo.isConnected) {
                val errorMessage = ErrorMessage().apply {
                    message.userTitle = getString(R.string.alert)
                    message.userMessage = getString(R.string.message_internet_connection)
                }
                showError(errorMessage)
                return
            } else {
                presenter.loadIdoso(request)
            }
        } catch (e: Exception) {
            // Any exception from the service lookup or the presenter call is logged and reported
            // as a generic internet error.
            Log.e("Plataforma", "Error: ", e)
            // An empty title or message falls back to the generic texts
            val errorTitle = ""
            val errorText = ""
            val errorMessage = ErrorMessage().apply {
                message.userTitle = if (errorTitle.isEmpty()) getString(R.string.alert) else errorTitle
                message.userMessage =
                    if (errorText.isEmpty()) getString(R.string.message_internet_error) else errorText
            }
            showError(errorMessage)
        }
    }

    /**
     * Whether the code field holds non-blank text. It drives the send button's enabled state.
     */
    var isCodeFilled = false
    lateinit var presenterSession: SessionPresenter
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var presenter: IdosoPresenter
    lateinit var request: ElderlyLocationRequest

    var dialogBuilder: g.a? = null

    /**
     * Runs once the session restarted by showError(String) is active. request is lateinit, so
     * sendCode must already have set it.
     */
    override fun setSessionActive(active: Boolean) {
        presenter.loadIdoso(request)
    }

    override fun showError(error: ErrorMessage) {
        // Re-enabled immediately, outside runOnUiThread, so the user can retry after closing the
        // alert.
        bt_send.applyButtonEnabledState(true)
        // Views and the dialog are touched inside runOnUiThread, so this callback can be made from
        // any thread.
        runOnUiThread {
            val icon = getDrawable(R.drawable.ic_alert_message)
            val parameters = error
            val title = parameters.message.userTitle
            val message = parameters.message.userMessage
            val buttonText = getString(R.string.ok)

            val listener = ReportDialogListener(parameters, Fragment(), this)
            dialogBuilder = g.a(this@ElderlyActivity).apply {
                h(R.color.colorPrimary)
                a(R.color.greyish_brown)
                B = icon
                b_3 = title
                // The message is parsed as HTML, so markup in the error text is rendered.
                k_2 = Html.fromHtml(message)
                l = buttonText
                e(R.color.colorPrimary)
                p = h.c(a_4, R.color.greyish_brown)
                S = true
                t = listener
                w_3 = false
                x_3 = false
            }

            // Without window focus the dialog is built but not shown. The button text is restored
            // either way.
            if (hasWindowFocus()) {
                dialogBuilder?.g()
            }

            bt_send.text = getString(R.string.enviar_cupom)
        }
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            // The button text is cleared while the progress bar shows and restored when it hides.
            bt_send.text = ""
        } else {
            progressBar.visibility = View.GONE
            bt_send.text = getString(R.string.enviar_cupom)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            AppConstants.UNLOCK_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    // The scanner returns its result in the "qrcode" extra. A cancelled scan or a
                    // missing extra sends nothing.
                    val cod = data?.getStringExtra("qrcode")
                    cod?.let {
                        sendCode(it)
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The session presenter and preferences come from the component built here, while the
        // Idoso presenter is created directly.
        val applicationComponentBuilder = AppComponent.builder()
        applicationComponentBuilder.appModule = AppModule(this)
        val applicationComponent = applicationComponentBuilder.build() as AppComponent
        presenterSession = applicationComponent.sessionPresenterProvider.provideReportRepository()
        appPreferenceHelper = applicationComponent.appPreferences()
        presenter = IdosoPresenterImpl(IdosoInteractorImpl())

        // This must run before any synthetic view such as bt_send or tie_code is read below.
        setContentView(R.layout.activity_elderly)

        // The activity registers itself for both the success and error callbacks of each
        // presenter.
        presenter.onSuccess(this)
        presenter.onError(this)
        presenterSession.onSuccess(this)
        presenterSession.onError(this)

        iv_back.setOnClickListener(ButtonClickListener(0, this))

        // The button starts disabled, since isCodeFilled is false until text is typed.
        bt_send.applyButtonEnabledState(isCodeFilled)

        tie_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only input counts as empty, so "  " keeps the button disabled.
                isCodeFilled = !s.isNullOrBlank()
                bt_send.applyButtonEnabledState(isCodeFilled)
            }
        })

        bt_send.setOnClickListener(ButtonClickListener(1, this))

        bt_qrcode.setOnClickListener(ButtonClickListener(2, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the Idoso presenter is detached here.
        presenter.detachView()
    }
}
