/*
 * Drives the phone-and-password sign-in screen. It injects the presenters and preferences, masks
 * the phone field by the chosen country, and enables the login button only while both fields count
 * as filled. It then sends a LoginRequest to the login presenter. Presenter replies come back
 * through the LoginView and ForgotPasswordView overrides. showResult stores the login and goes on
 * through the terms dialog, the irregularity popup or handleLoginResponse, which saves the token
 * and opens MainActivity as a new task. Errors and password-reset replies end in the same style of
 * alert dialog. attemptLogin, onStateChanged, onDataLoaded, setLoading and onTermsDenied all write
 * the login button's enabled state, so any change to one must keep the others consistent.
 */
package br.com.renvavex.plataformamobc.ui.activities.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import br.com.renvavex.plataformamobc.ui.activities.createaccount.FlagActivity
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityPopupActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId

import app.ui.base2.BaseActivity
import app.ui.dialog.TermsDialogFragment
import app.ui.helpers.applyFocusIconSelect
import app.ui.helpers.provideProfileRepository as provideLoginPresenter
import app.ui.helpers.provideReportRepository
import app.ui.helpers.setButtonEnabledStyle
import app.ui.helpers.setColorFilterMultiply
import app.ui.helpers.showDialogFragment
import app.login.model.ForgotPasswordInteractorImpl
import app.login.model.ForgotPasswordPresenter
import app.login.model.ForgotPasswordPresenterImpl
import app.login.model.ForgotPasswordView
import app.login.model.LoginPresenter
import app.login.model.LoginView
import app.login.model.PasswordWatcher
import app.login.model.RecoverPasswordClickListener
import app.login.model.ShowPasswordListener
import app.login.model.UsernameWatcher
import app.session.SessionPresenter
import app.model.Country
import app.model.ErrorMessage
import app.api.model.LoginResponseHolder
import app.api.model.NewPasswordResponseHolder
import app.network.payload.LoginRequest
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.forms.DeviceIdProvider
import app.forms.MaskUtils
import app.forms.MaskWatcher
import app.forms.ReportDialogListener
import app.forms.RequestUtils
import app.forms.SafetyNetAttestation
import app.forms.WebLinkDialogListener

import f0.a.a.c

import unnamed.LoginClickListener

import x.a.a.g
import x.e.a.c.o.d
import x.e.a.c.o.k
import x.g.a.u_2

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

/**
 * Acts as the view both presenters call back into, as the mask refresh target, as the password
 * field's editor action listener, as the terms dialog listener, and as a c, for which it supplies
 * the overrides J and C.
 */
class LoginActivity : BaseActivity(),
    LoginView,
    ForgotPasswordView,
    MaskUtils.RefreshListener,
    TextView.OnEditorActionListener,
    c,
    TermsDialogFragment.TermsDialogListener {

    companion object {
        /**
         * Used both as the index into requiredPermissions and as the code given to the back
         * button's LoginClickListener.
         */
        @JvmField
        val ZERO: Int = 0
    }

    /**
     * Passed in onCreate together with the permissao_app text and the phone-state permission.
     */
    @JvmField
    val rationaleRequestCode = 100

    /**
     * Passed with requiredPermissions in onCreate; the results arrive in
     * onRequestPermissionsResult, which forwards them on.
     */
    @JvmField
    val permissionRequestCode = 1

    /**
     * Holds a single entry, and onCreate reads it through index ZERO.
     */
    @JvmField
    val requiredPermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * The same AtomicBoolean instance goes to every MaskWatcher built here, so the watcher and
     * this activity share one flag; onStateChanged and onEditorAction read it, and usernameFilled
     * exposes it.
     */
    @JvmField
    val phoneValid = AtomicBoolean(false)

    /**
     * Stays empty unless the stored configuration has a certificate; it is sent as the last field
     * of every LoginRequest.
     */
    @JvmField
    var attestationToken: String = ""

    /**
     * Replaced in onCreate by the first active country and in onActivityResult by the picked one.
     * Its countryCode goes into the request and its mask builds phoneWatcher.
     */
    @JvmField
    var selectedCountry: Country = Country()

    /**
     * Kept so the old watcher can be removed before a new country's watcher is added. It is null
     * when the country has no mask.
     */
    @JvmField
    var phoneWatcher: TextWatcher? = null

    /**
     * Read together with phoneValid. Nothing in this class assigns it, so it stays false unless
     * something outside sets it.
     */
    @JvmField
    var passwordFilled = false

    /**
     * Holds the builder most recently made by showSimpleDialog or showResetResponse; each new
     * alert replaces it.
     */
    @JvmField
    var dialog: g.a? = null

    /**
     * Assigned in onCreate from the component. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appPreferenceHelper: AppPreferences

    /**
     * Rebuilt on every attemptLogin call from the current field values and stored tokens.
     */
    lateinit var loginRequest: LoginRequest

    lateinit var sessionPresenter: SessionPresenter
    /**
     * Assigned twice in onCreate. Only the second value, from getLoginRepository, receives this
     * activity's callbacks.
     */
    lateinit var loginPresenter: LoginPresenter
    /**
     * Like loginPresenter, its second assignment in onCreate is the one registered for callbacks.
     */
    lateinit var forgotPasswordPresenter: ForgotPasswordPresenter

    // The names the login watchers and the recover-password dialog use.
    val presenterForgotPassword get() = forgotPasswordPresenter
    /**
     * Returns the shared AtomicBoolean itself, not a snapshot, so callers read or set the live
     * flag.
     */
    val usernameFilled get() = phoneValid
    fun updateLoginButton() = onStateChanged()
    fun showError(alertMessage: ErrorMessage) = onDataLoaded(alertMessage)

    // The back and login buttons' actions, under the names LoginClickListener (Java) uses.
    fun interface BackAction {
        // The single action a BackAction runs.
        fun load()
    }

    /**
     * Its load runs onBackPressed.
     */
    @JvmField
    val presenter = BackAction { onBackPressed() }
    fun doLogin() = attemptLogin()

    /**
     * Ignores both arguments and stores the device id. onCreate takes the same step when the
     * permission result is already granted or the API level is below M.
     */
    override fun J(
        requestCode: Int,
        perms: List<String>
    ) {
        storeDeviceId()
    }

    /**
     * Resumes with the login that showResult saved. If no login is stored, nothing happens and no
     * screen opens.
     */
    override fun onTermsAccepted() {
        val login = appPreferenceHelper.getCurrentLogin()
        if (login != null) {
            handleLoginResponse(login)
        }
    }

    /**
     * The connective switch decides which slot receives the user token. When checked, the token
     * goes to the user token and the access token is cleared; when unchecked, the reverse. If the
     * response, user or token is null, neither slot changes, but MainActivity still opens.
     */
    fun handleLoginResponse(loginResponse: LoginResponseHolder) {
        if (loginResponse.response != null && loginResponse.response!!.user != null) {
            var locale = RequestUtils.locale
        }
        val swConnective: SwitchMaterial = findViewById(R.id.sw_connective)
        if (swConnective.isChecked) {
            loginResponse.response?.user?.userToken?.let {
                appPreferenceHelper.setUserToken(it)
                appPreferenceHelper.setAccessToken("")
            }
        } else {
            loginResponse.response?.user?.userToken?.let {
                appPreferenceHelper.setUserToken("")
                appPreferenceHelper.setAccessToken(it)
            }
        }
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK, followed by finishAffinity, leaves MainActivity as the only
        // screen, so back never returns to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finishAffinity()
    }


    /**
     * Stores whatever DeviceIdProvider returns for this context as the IMEI preference.
     */
    fun storeDeviceId() {
        val deviceId = DeviceIdProvider.getDeviceId(this)
        appPreferenceHelper.setImei(deviceId)
    }


    /**
     * Hides the keyboard and disables the button before sending, so repeated taps cannot queue
     * more requests. onDataLoaded, setLoading(false) or onTermsDenied must later re-enable the
     * button.
     */
    fun attemptLogin() {
        findViewById<TextInputEditText>(R.id.tie_senha).let { view ->
            (getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken, 0
            )
        }
        findViewById<MaterialButton>(R.id.bt_login).isEnabled = false
        findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
            false
        )

        // Strip the mask characters from the phone number
        val phoneNumber = findViewById<TextInputEditText>(R.id.tiedit_telefone).text.toString()
        // Each pattern strips one mask character in turn. For example, "(51) 9.8765-4321" becomes
        // "51 987654321". Spaces survive because none of the five patterns match them.
        val mobPattern = Pattern.compile("[.]")
        val mobMatcher = mobPattern.matcher(phoneNumber)
        val newMobfacil = mobMatcher.replaceAll("")

        val fPattern = Pattern.compile("[-]")
        val fMatcher = fPattern.matcher(newMobfacil)
        val nFacil = fMatcher.replaceAll("")

        val aPattern = Pattern.compile("[/]")
        val aMatcher = aPattern.matcher(nFacil)
        val fff = aMatcher.replaceAll("")

        val fffPattern = Pattern.compile("[(]")
        val ffffMatcher = fffPattern.matcher(fff)
        val ffff = ffffMatcher.replaceAll("")

        val xPattern = Pattern.compile("[)]")
        val xMatcher = xPattern.matcher(ffff)
        val username = xMatcher.replaceAll("")

        val password = findViewById<TextInputEditText>(R.id.tie_senha).text.toString()
        // The Firebase token is written asynchronously by onCreate's callback, so a very early
        // login sends whatever value the preference held before.
        val token = appPreferenceHelper.getFirebaseToken()
        val userToken = appPreferenceHelper.getUserToken()
        val attestation = attestationToken
        val countryID = selectedCountry.countryCode.toString()

        loginRequest = LoginRequest(
            username,
            password,
            token,
            userToken,
            countryID,
            attestation
        )

        // This is the raw, still-masked phone text, despite the key name. onCreate puts it back
        // into the phone field on the next launch.
        val email = findViewById<TextInputEditText>(R.id.tiedit_telefone).text.toString()

        val prefs = appPreferenceHelper.mPrefs
        val editor = prefs.edit()
        editor.putString("PREF_KEY_CURRENT_USER_EMAIL", email)
        editor.apply()

        val bundle = Bundle()
        // When analytics is null, the safe call skips logging. The event carries an empty bundle.
        PlataformaMobcApplication.analytics?.logEvent(
            "login",
            bundle
        )

        try {
            val conManager =
                this@LoginActivity.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
            val netInfo =
                conManager.activeNetworkInfo

            // With no active network or no connection, the presenter is never called. The alert's
            // onDataLoaded re-enables the button.
            if (netInfo == null || !netInfo.isConnected) {
                val alert = ErrorMessage()
                alert.message.userTitle =
                    getString(R.string.alert)
                alert.message.userMessage =
                    getString(R.string.message_internet_connection)
                onDataLoaded(alert)
            } else {
                loginPresenter.loadSettings(loginRequest)
            }
        } catch (e: Exception) {
            Log.e(
                "Plataforma", "Error: ", e
            )
            var msg = ""
            val alert = ErrorMessage()
            alert.message.userTitle = if (msg.isEmpty()) getString(
                R.string.alert
            ) else msg

            msg = ""
            alert.message.userMessage = if (msg.isEmpty()) getString(R.string.message_internet_error) else msg

            onDataLoaded(alert)
        }
    }

    /**
     * Runs as the mask refresh callback, through updateLoginButton, and once at the end of
     * onCreate. Only the pair phoneValid true and passwordFilled true enables the button.
     */
    override fun onStateChanged() {
        if (phoneValid.get() && passwordFilled) {
            findViewById<MaterialButton>(R.id.bt_login).isClickable = true
            findViewById<MaterialButton>(R.id.bt_login).isEnabled = true
            findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
                true
            )
        } else {
            findViewById<MaterialButton>(R.id.bt_login).isClickable = false
            findViewById<MaterialButton>(R.id.bt_login).isEnabled = false
            findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
                false
            )
        }
    }

    /**
     * Restores the button's enabled state and the acessar label that setLoading(true) blanked,
     * then shows the alert. This holds for every error path, including the offline check.
     */
    override fun onDataLoaded(alertMessage: ErrorMessage) {
        findViewById<MaterialButton>(R.id.bt_login).isEnabled = true
        findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
            true
        )
        showSimpleDialog(
            alertMessage, Fragment()
        )
        findViewById<MaterialButton>(R.id.bt_login).text =
            getString(R.string.acessar)
    }

    /**
     * While loading, the label is blanked so the progress bar shows on its own. Turning loading
     * off restores the label and re-enables the button.
     */
    override fun setLoading(status: Boolean) {
        if (status) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.bt_login).text = ""
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<MaterialButton>(R.id.bt_login).text =
                getString(R.string.acessar)
            findViewById<MaterialButton>(R.id.bt_login).isEnabled = true
            findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
                true
            )
        }
    }

    /**
     * Fills a g.a builder with the alert icon, the title, the body parsed as HTML, an OK label,
     * colours and a ReportDialogListener. It keeps the builder in dialog.
     */
    private fun showSimpleDialog(
        alertMessage: ErrorMessage,
        fragment: Fragment
    ) {
        val icon = getDrawable(R.drawable.ic_alert_message)

        val messageTitle = alertMessage.message.userTitle
        val messageBody = alertMessage.message.userMessage
        val closeButtonTitle = (this).getString(R.string.ok)

        val clickListener =
            ReportDialogListener(alertMessage, fragment, this)

        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = icon
        builder.b_3 = messageTitle
        // The body is parsed as HTML, so tags in userMessage render as formatting instead of
        // literal text.
        builder.k_2 = Html.fromHtml(messageBody)
        builder.l = closeButtonTitle
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = clickListener
        builder.w_3 = false
        builder.x_3 = false
        dialog = builder

        // Without window focus, g() is not called and the alert is never shown, though dialog
        // still holds the builder.
        if (hasWindowFocus()) {
            dialog?.g()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 3 comes from the flag button. Null data gives a null country, and then nothing
        // below changes.
        if (requestCode == 3) {
            val getCountry = data?.getParcelableExtra<Country>("country")

            val viewer = findViewById<AppCompatImageButton>(R.id.iv_flag)
            val flag =
                getCountry?.flag
            if (flag?.isNotEmpty() == true) {
                // A failure loading the flag image is swallowed, leaving the previous image in
                // place.
                try {
                    flag.let {
                        u_2.d().f(it).b(viewer, null)
                    }
                } catch (e: Exception) {
                }
            }
            if (getCountry != null) {
                selectedCountry = getCountry
                // The field is cleared while the old watcher is still attached, so that watcher
                // handles the empty text before it is removed. phoneValid then follows the new
                // country's mask.
                findViewById<TextInputEditText>(R.id.tiedit_telefone).setText("")
                findViewById<TextInputEditText>(R.id.tiedit_telefone)
                    .removeTextChangedListener(phoneWatcher)
                // A country without a mask gets no watcher, so no MaskWatcher updates phoneValid
                // for it.
                phoneWatcher =
                    selectedCountry.mask
                        ?.let {
                            MaskWatcher(
                                it,
                                findViewById(R.id.tiedit_telefone),
                                phoneValid,
                                this
                            )
                        }
                phoneWatcher?.let {
                    findViewById<TextInputEditText>(R.id.tiedit_telefone).addTextChangedListener(it)
                }
            }
        }
        // Code 110 is what showResult uses for the irregularity popup. Both codes continue with
        // the stored login, whatever resultCode came back.
        if (requestCode == 110 || requestCode == 111) {
            val login = appPreferenceHelper.getCurrentLogin()
            if (login != null) {
                handleLoginResponse(login)
            }
        }
    }

    /**
     * The order matters. Injection fills every lateinit field, callbacks are registered, and the
     * layout is set before any findViewById call.
     */
    override fun onCreate(bundle: Bundle?) {
        // Read before super.onCreate and reused for the permission and Html.fromHtml branches.
        val api: Int = Build.VERSION.SDK_INT
        super.onCreate(bundle)

        val componentBuilder = AppComponent.builder()
        componentBuilder.appModule = AppModule(this)
        val applicationComponent = componentBuilder.build() as AppComponent

        // Inicializar campos lateinit com injeção de dependência
        sessionPresenter =
            provideReportRepository(applicationComponent.sessionPresenterProvider)

        loginPresenter =
            provideLoginPresenter(applicationComponent.loginPresenterProvider)

        Objects.requireNonNull(applicationComponent.loginModule)
        forgotPasswordPresenter =
            ForgotPasswordPresenterImpl()

        appPreferenceHelper = applicationComponent.provideAppPreferences()

        // Injetar dependências no objeto existente
        val newLoginPresenter =
            applicationComponent.getLoginRepository()
        loginPresenter = newLoginPresenter
        Objects.requireNonNull(applicationComponent.loginModule)
        val newForgotPasswordPresenter =
            ForgotPasswordPresenterImpl(ForgotPasswordInteractorImpl())
        forgotPasswordPresenter = newForgotPasswordPresenter

        // Registers this activity as the success and error target of both presenters. This must
        // happen before any login or reset request can run.
        loginPresenter.onSuccess(this)
        loginPresenter.onError(this)
        forgotPasswordPresenter.onSuccess(this)
        forgotPasswordPresenter.onError(this)

        setContentView(R.layout.activity_login)

        // continueWith maps the instance id result to its token. The completion listener stores
        // the token only when the mapped task succeeds, and that may happen after the user has
        // already tapped login.
        FirebaseInstanceId.getInstance().instanceId.continueWith { it.result!!.token }.addOnCompleteListener(
            k.a,
            d<String> { task ->
                if (task.isSuccessful) {
                    task.result.toString()
                    appPreferenceHelper.setFirebaseToken(task.result.toString())
                }
            }
        )

        // Attestation is requested only when the configuration has a certificate; otherwise
        // attestationToken stays empty.
        val certificado = appPreferenceHelper.getConfiguration().certificate

        if (certificado != null) {
            attestationToken =
                SafetyNetAttestation(this, certificado).requestAttestation()
        }

        // On M and above, a result from w.h.c.a.a for the phone-state permission other than
        // PERMISSION_GRANTED takes the request path. Otherwise, and below M, storeDeviceId runs at
        // once.
        if (api >= Build.VERSION_CODES.M) {
            if (w.h.c.a.a(
                    this,
                    requiredPermissions[ZERO]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (!z.a.p.a.A(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    )
                ) {
                    z.a.p.a.O(
                        this,
                        getString(R.string.permissao_app),
                        rationaleRequestCode,
                        Manifest.permission.READ_PHONE_STATE
                    )
                }
                w.h.b.a.c(
                    this,
                    requiredPermissions,
                    permissionRequestCode
                )
            } else {
                storeDeviceId()
            }
        } else {
            storeDeviceId()
        }

        val countries =
            appPreferenceHelper.getCountries()
        // Only countries whose active flag is exactly true remain. A null list makes the !! throw,
        // and an empty filtered list makes first() throw, so onCreate needs at least one active
        // stored country.
        val countriesFiltered =
            countries?.filter { it.active == true }

        selectedCountry = countriesFiltered?.first()!!

        val viewer = findViewById<AppCompatImageButton>(R.id.iv_flag)

        val flag = selectedCountry.flag

        // As in onActivityResult, a failed flag load is ignored and the layout's image stays.
        if (flag?.isNotEmpty() == true) {
            try {
                flag.let {
                    u_2.d().f(it).b(viewer, null)
                }
            } catch (e: Exception) {
            }
        }

        // Built from the first active country's mask. The flag picker later swaps it through
        // phoneWatcher.
        phoneWatcher =
            selectedCountry.mask?.let {
                MaskWatcher(
                    it,
                    findViewById(R.id.tiedit_telefone),
                    phoneValid,
                    this
                )
            }

        phoneWatcher?.let { findViewById<TextInputEditText>(R.id.tiedit_telefone).addTextChangedListener(it) }

        // Opens the country picker with code 3. onActivityResult applies the chosen country.
        findViewById<AppCompatImageButton>(R.id.iv_flag).setOnClickListener {
            val intent = Intent(this, FlagActivity::class.java)
            startActivityForResult(intent, 3)
        }

        if ("mobfacil" == "pelotas") {
            findViewById<View>(R.id.item_patrocinio).visibility = View.VISIBLE
        }

        if (!("mobfacil" == "recife") && !("mobfacil" == "fortaleza") && !("mobfacil" == "saojosedoscampos") && !("mobfacil" == "zaepelotas")) {
            findViewById<ImageView>(R.id.iv_background).setColorFilterMultiply(
                w.h.c.a.b(
                    this,
                    R.color.colorPrimary
                )
            )
        }

        // Clears the phone field. Any attached watchers react to the empty text.
        findViewById<ImageView>(R.id.iv_empty).setOnClickListener {
            findViewById<TextInputEditText>(R.id.tiedit_telefone).setText("")
        }

        // Masks the colour int to its RGB bits and formats six lowercase hex digits. For example,
        // 0xFF1A2B3C gives "#1a2b3c", which is inserted into the heading strings.
        val colorHexString =
            "#${String.format("%06x", w.h.c.a.b(this, R.color.term_button_color) and 0xFFFFFF)}"

        var loginHeading: Spanned
        val resLoginHeading = getString(R.string.fazer_login_title, colorHexString)
        // FROM_HTML_MODE_COMPACT is only available from N, so older versions use the
        // single-argument overload.
        if (api >= Build.VERSION_CODES.N) {
            loginHeading = Html.fromHtml(resLoginHeading, Html.FROM_HTML_MODE_COMPACT)
        } else {
            loginHeading = Html.fromHtml(resLoginHeading)
        }

        findViewById<TextView>(R.id.tv_do_login).setText(loginHeading)

        var passwordNotRememberedHeading: Spanned
        val resPwNotRememberdHeading = getString(R.string.description_senha, colorHexString)
        if (api >= Build.VERSION_CODES.N) {
            passwordNotRememberedHeading =
                Html.fromHtml(resPwNotRememberdHeading, Html.FROM_HTML_MODE_COMPACT)
        } else {
            passwordNotRememberedHeading = Html.fromHtml(resPwNotRememberdHeading)
        }

        findViewById<TextView>(R.id.tv_senha).setText(passwordNotRememberedHeading)

        findViewById<TextView>(R.id.tv_senha).setOnClickListener(
            RecoverPasswordClickListener(this)
        )

        findViewById<TextInputEditText>(R.id.tiedit_telefone).applyFocusIconSelect(
            R.drawable.ic_celular_copy
        )

        findViewById<TextInputEditText>(R.id.tie_senha).applyFocusIconSelect(
            R.drawable.ic_login_senha_copy
        )

        // Runs before any text is set, while both flags are still false, so the button starts
        // disabled.
        onStateChanged()

        findViewById<TextInputEditText>(R.id.tiedit_telefone).addTextChangedListener(
            UsernameWatcher(
                this
            )
        )

        findViewById<TextInputEditText>(R.id.tie_senha).addTextChangedListener(
            PasswordWatcher(
                this
            )
        )

        // The back button gets code ZERO, and the login button below gets 1.
        findViewById<AppCompatImageButton>(R.id.bt_back).setOnClickListener(
            LoginClickListener(
                ZERO,
                this
            )
        )

        val checkBox = findViewById<CheckBox>(R.id.tv_mostrar_senha);
        checkBox.setOnCheckedChangeListener(ShowPasswordListener(this));

        // The saved value is set after the UsernameWatcher, PasswordWatcher and phone MaskWatcher
        // are attached, so they react to it as if it were typed.
        if (appPreferenceHelper.mPrefs.getString("PREF_KEY_CURRENT_USER_EMAIL", "").toString().length > 0) {
            findViewById<EditText>(R.id.tiedit_telefone).setText(
                appPreferenceHelper.mPrefs.getString("PREF_KEY_CURRENT_USER_EMAIL", "").toString()
            )
        }

        findViewById<TextInputEditText>(R.id.tie_senha).setOnEditorActionListener(
            this
        )

        findViewById<MaterialButton>(R.id.bt_login).setOnClickListener(
            LoginClickListener(1, this)
        )

        if ("mobfacil" == "saojosedoscampos") {
            findViewById<TextView>(R.id.tv_do_login).setTextColor(
                w.h.c.a.b(
                    this,
                    R.color.color_project
                )
            )
        }
    }

    /**
     * Done starts a login only when both flags hold. It still returns true, consuming the action
     * either way. Other actions return false and fall through to the default handling.
     */
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (phoneValid.get() && passwordFilled) {
                attemptLogin()
            }
            return true
        }
        return false
    }

    /**
     * The presenters are detached when the activity is destroyed.
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * Detaches the login and session presenters before the activity goes away.
     */
    override fun onDestroy() {
        loginPresenter.detachView()
        sessionPresenter.detachView()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The super call runs first, then the results are forwarded with this activity as the
        // callback target.
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        // Forward results to the permission helper
        z.a.p.a.N(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Ignores both arguments. No action is taken for this callback.
     */
    override fun C(
        requestCode: Int,
        perms: List<String>
    ) {
        // Não fazer nada
    }

    /**
     * Saves the login first, because onTermsAccepted and the 110 result read it back through
     * getCurrentLogin. If hasLegal is true, the terms dialog opens. If it is false and
     * hasIrregularity is true, the popup opens with code 110. If both are false,
     * handleLoginResponse runs. A null user, hasLegal or irregularity value leads to none of
     * these.
     */
    override fun showResult(loginResponse: LoginResponseHolder) {
        appPreferenceHelper.saveCurrentLogin(loginResponse)
        val user =  appPreferenceHelper.getUser()
        user?.legalAgreement?.hasLegal?.let { hasLegal ->
            if (hasLegal) {
                showDialogFragment(this, TermsDialogFragment())
            } else {
                val irregularityPopup = appPreferenceHelper.getUser()?.irregularityPopup?.irregularity
                irregularityPopup?.hasIrregularity?.let { hasIrregularity ->
                    if (hasIrregularity) {
                        startActivityForResultIfResolvable(IrregularityPopupActivity::class.java, 110)
                    } else {
                        handleLoginResponse(loginResponse)
                    }
                }
            }
        }
    }

    /**
     * Reads every field from the error message, defaulting missing strings to empty and action to
     * false. It builds the same alert as showSimpleDialog, but with a WebLinkDialogListener
     * carrying the action, its title and the url.
     */
    override fun showResetResponse(response: NewPasswordResponseHolder) {
        val content = response.response

        val title = content?.error?.message?.userTitle ?: ""
        val message = content?.error?.message?.userMessage ?: ""
        val actionTitle = content?.error?.message?.actionRedirect ?: ""
        val action = content?.error?.message?.action ?: false
        val url = content?.error?.message?.url ?: ""

        val icon = getDrawable(R.drawable.ic_alert_message)
        val closeButtonTitle = (this).getString(R.string.ok)

        val clickListener =
            WebLinkDialogListener(action, actionTitle, url, this)

        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = icon
        builder.b_3 = title
        builder.k_2 = Html.fromHtml(message)
        builder.l = closeButtonTitle
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = clickListener
        builder.w_3 = false
        builder.x_3 = false
        dialog = builder

        // As in showSimpleDialog, nothing is shown without window focus.
        if (hasWindowFocus()) {
            dialog?.g()
        }
    }

    /**
     * Re-enables the button so the user can try again. The login saved by showResult stays stored,
     * since nothing here clears it.
     */
    override fun onTermsDenied() {
        findViewById<MaterialButton>(R.id.bt_login).isEnabled = true
        findViewById<MaterialButton>(R.id.bt_login).setButtonEnabledStyle(
            true
        )
    }
}
