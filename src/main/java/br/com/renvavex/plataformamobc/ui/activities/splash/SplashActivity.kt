/*
 * Runs the launch screen: it starts a session when a network is connected, requests app info once
 * setSessionActive receives true, then routes the user to the introduction, terms dialog,
 * irregularity popup or main screen. Control runs onCreate → presenterSession.startSession →
 * setSessionActive → presenterInfo.requestInfo → showInfo, while showError and showErrorDialog
 * handle failures. The activity registers itself as both success and error view on both
 * presenters, so all their callbacks land here. A retry counter in the companion object is shared
 * across activity instances, and both presenters are detached on pause and again after routing.
 */
package br.com.renvavex.plataformamobc.ui.activities.splash

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import app.ui.base2.BaseActivity
import app.ui.dialog.TermsDialogFragment
import app.info.InfoInteractorImpl
import app.info.InfoPresenter
import app.info.InfoPresenterImpl
import app.info.InfoView
import app.session.SessionPresenter
import app.session.SessionView
import app.model.ErrorMessage
import app.api.model.InfoResponseHolder
import app.network.request.AppSessionRequest
import app.prefs.AppPreferences
import app.prefs.PrefsHolder as SettingsPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.models.Session
import app.forms.MessageRouter
import app.forms.SafetyNetAttestation
import app.forms.isBicicletar
import app.forms.isBikesanja
import app.forms.isBraganca
import app.forms.isCuritiba
import app.forms.isFortaleza
import app.forms.isMarica
import app.forms.isMobfacil
import app.forms.isPelotas
import app.forms.isPesqueira
import app.forms.isRecife
import app.forms.isRioBranco
import app.forms.isSantos
import app.forms.isSaoPaulo
import app.forms.isSaoJoseDosCampos
import app.forms.isZaePelotas
import app.ui.helpers.provideReportRepository
import app.ui.helpers.setColorFilterMultiply
import app.ui.helpers.showDialogFragment

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityPopupActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity

import kotlinx.android.synthetic.main.activity_splash.*

import x.a.a.g
import x.a.a.h

class SplashActivity : BaseActivity(), SessionView, InfoView, TermsDialogFragment.TermsDialogListener {

    /**
     * Holds the last object built for an error alert or returned by MessageRouter; each error or
     * resume replaces it, and its g() is called only while the window has focus.
     */
    var dialog: g.a? = null
    /**
     * Created while the activity is constructed, so it binds to the main thread's Looper and the
     * delayed routing in showInfo runs on the UI thread.
     */
    val handler = Handler()
    /**
     * Holds the string returned by the attestation in onCreate, empty when no API key is
     * configured; setSessionActive sends it as safetynetToken.
     */
    var companyName = ""
    lateinit var presenterSession: SessionPresenter
    lateinit var presenterInfo: InfoPresenter
    lateinit var appPreferenceHelper: AppPreferences

    /**
     * Does nothing when active is false; when true it builds the session request and asks for app
     * info.
     */
    override fun setSessionActive(active: Boolean) {
        if (active) {
            // Missing KML or user data falls back to empty strings rather than failing the
            // request.
            val kmlDate = appPreferenceHelper.kmlBike?.kmlDate ?: ""
            val kmlDateZae = appPreferenceHelper.kmlParking?.kmlDateZae ?: ""
            val imageVersion = appPreferenceHelper.getUser()?.imageVersion ?: ""

            // Firebase token kept in the shared "mobc" preferences
            if (PlataformaMobcApplication.instance == null) {
                PlataformaMobcApplication.instance = PlataformaMobcApplication()
            }
            val firebaseToken = PlataformaMobcApplication.instance!!.applicationContext
                .getSharedPreferences("mobc", 0)
                .getString("firebaseToken", "")!!

            // Only a non-empty token overwrites the stored one, so an empty "mobc" value keeps the
            // previously saved firebaseToken for the request below.
            if (firebaseToken.isNotEmpty())
                appPreferenceHelper.firebaseToken = firebaseToken

            val store = AppSessionRequest(
                kmlDate,
                kmlDateZae,
                firebaseToken = appPreferenceHelper.firebaseToken,
                imageVersion = imageVersion,
                userToken = appPreferenceHelper.userToken,
                safetynetToken = companyName)

            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ni = cm.activeNetworkInfo
                // When offline no request is made and no message is shown here, so showInfo never
                // runs and the splash stays open.
                if (ni != null && ni.isConnected) {
                    presenterInfo.requestInfo(store)
                }
            } catch (e: Exception) {
                // Any exception while checking connectivity or requesting info shows the error
                // dialog; title and message are blank literals, so the alert and internet-error
                // strings are used.
                Log.e("Plataforma", "Error: ", e)
                val title = ""
                val message = ""
                var error = ErrorMessage()
                error.message.userTitle = if (title.isEmpty()) getString(R.string.alert) else title
                error.message.userMessage = if (message.isEmpty()) getString(R.string.message_internet_error) else message
                showErrorDialog(error)
                return

            }
        }
    }

    /**
     * With maxRetries at 10, the first ten errors each schedule a retry; the eleventh resets the
     * counter to 0 and builds an alert whose click closes the activity.
     */
    override fun showError(throwable: String) {
        // Retries the session start a few times, 5 seconds apart, before giving up
        if (retryCount < maxRetries) {
            retryCount++
            val thread = Thread(Runnable {
                Thread.sleep(5000)
                runOnUiThread { presenterSession.startSession(getPreferenceHelper().imei) }
            })
            thread.start()
        } else {
            // Resetting lets a later failure sequence get a fresh set of ten retries, since the
            // counter outlives this activity.
            retryCount = 0
            val builder = g.a(this@SplashActivity)
            builder.h(R.color.colorPrimary)
            builder.a(R.color.greyish_brown)
            builder.B = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
            builder.b = getString(R.string.alert)
            builder.k = Html.fromHtml(getString(R.string.tente_novamente))
            builder.l = getString(R.string.ok)
            builder.e(R.color.colorPrimary)
            builder.p = h.c(builder.a, R.color.greyish_brown)
            builder.S = true
            builder.t = g.f { _, _ ->
                finish()
            }
            builder.w = false
            builder.x = false
            dialog = builder

            if (hasWindowFocus()) dialog?.g()

        }

        // The waiting text appears in both branches, including after the final alert is built.
        tv_title_erro.text = getString(R.string.por_favor_espere)
        tv_title_erro.visibility = View.VISIBLE
    }

    /**
     * Builds the same alert style as the final retry alert, but its click only dismisses it and
     * the activity stays open.
     */
    override fun showErrorDialog(error: ErrorMessage) {
        var msg = error.message

        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        builder.b = msg.userTitle
        // The user message passes through Html.fromHtml, so HTML markup in it is rendered.
        builder.k = Html.fromHtml(msg.userMessage)
        builder.l = getString(R.string.ok)
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = g.f { shownDialog, _ ->
            shownDialog.dismiss()
        }
        builder.w = false
        builder.x = false
        dialog = builder

        if (hasWindowFocus()) dialog?.g()
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its layout space.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            if ("mobfacil" == "bicicletar") {
                progressBar.visibility = View.VISIBLE
            } else if ("mobfacil" == "marica") {
                progressBar.indeterminateDrawable.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
                progressBar.visibility = View.VISIBLE
            } else progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.INVISIBLE
        }

    }

    /**
     * Detaching here stops presenter callbacks targeting a paused screen.
     */
    override fun onPause() {
        super.onPause()
        presenterSession.detach()
        presenterInfo.detach()
    }

    /**
     * Runs on every resume, not only the first, so the MessageRouter result can be rebuilt each
     * time the screen returns.
     */
    override fun onResume() {
        super.onResume()

        val menuFactory = MessageRouter
        if (!menuFactory.isBlocked(this)) {
            dialog = menuFactory.createDialog(this)
            if (hasWindowFocus()) dialog?.g()
        }

    }

    fun getPreferenceHelper(): AppPreferences {
        return appPreferenceHelper
    }

    /**
     * Saves the info response first, so later screens can read it from preferences.
     */
    override fun showInfo(infoResponse: InfoResponseHolder) {

        appPreferenceHelper.saveCurrentInfo(infoResponse)

        if ("mobfacil" == "saojosedoscampos")
            appPreferenceHelper.setPhone(infoResponse.response?.configuration?.initialCellphone)
        else
            appPreferenceHelper.setPhone(infoResponse.response?.configuration?.callCenter)

        // Routing waits 1000 ms on the main handler after the info arrives.
        handler.postDelayed({
            val user = getPreferenceHelper().getUser()
            // A stored user whose token is "0" always goes to the introduction, whatever the other
            // flags say.
            if(user?.userToken == "0"){
                this@SplashActivity.startActivityIfResolvable(IntroductionActivity::class.java)
                this@SplashActivity.finish()
            }else{
                // This checks the preference-level userToken, a different value from the stored
                // user's userToken tested above.
                if (getPreferenceHelper().userToken.isNotEmpty()){
                    handler.removeCallbacks(null)
                    val prefs = getPreferenceHelper()
                    // If hasLegal is null, nothing is started and the splash stays open; true
                    // opens the terms dialog, whose listener callbacks continue the flow.
                    prefs.getUser()?.legalAgreement?.hasLegal?.let { hasLegal ->
                        if (hasLegal){
                            this@SplashActivity.showDialogFragment(TermsDialogFragment())
                        }else{
                            // A null hasIrregularity likewise leaves the splash open.
                            prefs.getUser()?.irregularityPopup?.irregularity?.hasIrregularity?.let { hasIrregularity ->
                                if (hasIrregularity){
                                    // Request code 110 is matched in onActivityResult; this
                                    // activity is not finished here so it can receive the result.
                                    this@SplashActivity.startActivityForResultIfResolvable(IrregularityPopupActivity::class.java, 110)

                                }else{
                                    this@SplashActivity.startActivityIfResolvable(MainActivity::class.java)
                                    this@SplashActivity.finish()
                                }
                            }
                        }
                    }
                }else if (getPreferenceHelper().userLogin.isNotEmpty() && getPreferenceHelper().userToken.isEmpty()){
                    this@SplashActivity.startActivityIfResolvable(IntroductionActivity::class.java)
                    this@SplashActivity.finish()
                }else{
                    this@SplashActivity.startActivityIfResolvable(IntroductionActivity::class.java)
                    this@SplashActivity.finish()
                }
            }
            // Runs after every branch above, including those that start nothing.
            presenterSession.detach()
            presenterInfo.detach()
        }, 1000)


    }

    /**
     * Any result code for request 110 moves on to the main screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 110){
            this@SplashActivity.startActivityIfResolvable(MainActivity::class.java)
            this@SplashActivity.finish()
        }
    }


    /**
     * Presenters, views and preferences are set up before any session call, since setSessionActive
     * and showError rely on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val appComponent = AppComponent
            .builder()
            .appModule(AppModule(this))
            .session(Session())
            .appModule(AppModule(this))
            .build()

        presenterSession = appComponent.session.provideReportRepository()
        presenterInfo = appComponent.module.provideSessionRepository()
        appPreferenceHelper = appComponent.preferences()


        val interactor = InfoInteractorImpl()
        // Replaces the info presenter obtained from the component with a new one built on a fresh
        // interactor.
        presenterInfo = InfoPresenterImpl(interactor)

        // Registers this activity for success and error callbacks; without these the callbacks
        // above are not delivered here.
        presenterSession.onSuccess(this)
        presenterSession.onError(this)
        presenterInfo.onSuccess(this)
        presenterInfo.onError(this)

        // Initialises the shared settings store once per process; later activities reuse it.
        if (SettingsPreferences.preferences == null)
            SettingsPreferences.preferences = applicationContext.getSharedPreferences("MyPrefSettings", 0)

        // Tints the background with the primary colour except for the listed flavours.
        if (!(isRecife() || isFortaleza() || isBicicletar() || isSaoJoseDosCampos() || isBikesanja() || isBraganca() || isMarica() || isZaePelotas()))
            iv_background.setColorFilterMultiply(ContextCompat.getColor(this, R.color.colorPrimary))

        val safetyNetApiKey = appPreferenceHelper.configuration.safetyNetApiKey
        // The attestation result is stored before the session starts, so setSessionActive can send
        // it.
        if (safetyNetApiKey != null) {
            companyName = SafetyNetAttestation(this, safetyNetApiKey).requestAttestation()
        }

        showLoading(true)

        // Each logo is shown only for the flavours listed and otherwise removed from layout.
        iv_logo_compary_project.visibility = toVisibility(isRecife() || isPelotas() || isRioBranco() || isMobfacil() || isSantos() || isCuritiba() || isBraganca())
        iv_logo_project.visibility = toVisibility(isPesqueira() || isRioBranco() || isSaoPaulo() || isFortaleza() || isCuritiba() || isRecife() || isSantos() || isPelotas() || isCuritiba() || isMobfacil())
        iv_logo_prefeitura.visibility = toVisibility(isSantos() || isPelotas())
        iv_logo_company.visibility = toVisibility(isRecife() || isRioBranco() || isSantos()  || isPelotas())

        // An absent key returns the "" default, so the phone line is hidden until a number has
        // been saved.
        if ("${appPreferenceHelper.sharedPreferences.getString("PREF_KEY_PHONE", "")}" == "") {
            tv_telefone.visibility = View.GONE
        } else {
            tv_telefone.visibility = View.VISIBLE
            tv_telefone.text = getString(R.string.em_caso_duvida_ligue,"${appPreferenceHelper.sharedPreferences.getString("PREF_KEY_PHONE", "")}")
        }

        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            if (ni != null && ni.isConnected) {
                // The value returned by startSession is handed to observeSession, which ties its
                // outcome to the callbacks above.
                presenterSession.observeSession(presenterSession.startSession(appPreferenceHelper.imei))
            } else {
                tv_title_erro.visibility = View.VISIBLE
                tv_title_erro.text = getString(R.string.message_internet_connection)
            }
        } catch (e: Exception) {
                // A failure while checking connectivity is treated like having no connection.
                tv_title_erro.visibility = View.VISIBLE
                tv_title_erro.text = getString(R.string.message_internet_connection)
        }
    }

    /**
     * Accepting the terms goes straight to the main screen.
     */
    override fun onTermsAccepted() {
        this@SplashActivity.startActivityIfResolvable(MainActivity::class.java)
        this@SplashActivity.finish()
    }

    /**
     * Declining closes the splash without opening any other screen.
     */
    override fun onTermsDenied() {
        finish()
    }

    /**
     * False maps to GONE, not INVISIBLE, so hidden views take no space.
     */
    fun toVisibility(show: Boolean): Int {
        return if (show) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * Lives in the companion object, so the count persists across activity recreations within
         * the same process.
         */
        var retryCount = 0
        const val maxRetries: Int = 10
    }

}
