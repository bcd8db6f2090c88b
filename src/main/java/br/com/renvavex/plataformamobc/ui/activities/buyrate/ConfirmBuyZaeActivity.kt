/*
 * Confirms a ZAE parking purchase. onCreate resolves the vehicle, the locations and a rate from
 * the intent and from cached preferences, fills labels from journey actions, and blocks the window
 * while RatePresenter loads rates. The user picks a rate and a payment mode on other screens, and
 * onActivityResult turns the answers into a one-letter paymentCode, a selected card or a selected
 * rate, then refreshes the rate, price and payment rows. updateConfirmButton checks that a rate id
 * and a payment code both exist, then sends a debit order, a boleto request or a parking
 * registration. The matching presenter callback opens a browser, opens a barcode screen, or
 * schedules the alarm and finishes, while selection state in the companion object lasts beyond one
 * instance until resetState restores it.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.squareup.picasso.Picasso

import app.model.CreditCard
import app.model.ErrorMessage
import app.model.JourneyAction
import app.model.Rate
import app.model.User
import app.model.Vehicle
import app.api.model.BoletoResponseHolder
import app.api.model.DebitUrlResponseHolder
import app.api.model.OpenRatesResponseHolder
import app.api.model.BuyResponse as ParkingResponseHolder
import app.api.model.RateResponseHolder
import app.prefs.AppPreferences
import token.request.TokenRequest
import parking.request.ParkingOrderRequest
import gateway.request.VehicleRequestParams
import app.request.vehicle.VehicleLocationParams as VehicleLocationRequest
import app.contracts.AppComponent as DaggerActivityComponent
import app.models.AppModule as ActivityModule
import app.ui.helpers.applyButtonCornerStyle
import app.ui.helpers.applyButtonEnabledState
import app.openrate.RatePresenter
import app.openrate.RateView
import app.ui.base2.BaseActivity
import app.parking.BuyZaeInfoClickListener
import app.parking.BuyZaeSubmitClickListener
import app.parking.ParkingPresenter
import app.parking.ParkingView
import app.login.BoletoPresenter
import app.login.BoletoView
import app.login.DebitoPresenter
import app.login.DebitoView
import app.session.SessionPresenter
import app.session.SessionView
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.forms.SharedViewModel
import br.com.renvavex.plataformamobc.utils.ViewAnimations
import app.alarm.AlarmScheduler
import app.parking.model.PaymentMode as PaymentMethodsEnum
import app.parking.model.TicketAction
import app.parking.model.PaymentMethod as TypePaymentEnum

import java.util.HashMap

import javax.inject.Inject

import x.a.a.g as CustomDialog
import x.a.a.g.a as DialogBuilder
import x.a.a.h as DialogColors
import unnamed.ConfirmBuyZaeClickListener

/**
 * Implements five presenter view interfaces, and onCreate attaches every presenter to this same
 * instance, so all their callbacks land here and share the fields below.
 */
class ConfirmBuyZaeActivity : BaseActivity(), RateView, DebitoView, ParkingView, SessionView, BoletoView {

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_buy_zae)
        // Injection must run before the attachView calls; every @Inject field is lateinit, and
        // reading one earlier throws UninitializedPropertyAccessException.
        DaggerActivityComponent.builder().activityModule(ActivityModule(this)).build().inject(this)
        presenterSession.attachView(this)
        presenterSession.setContext(this)
        presenter.attachView(this)
        presenter.setContext(this)
        debitPresenter.attachView(this)
        debitPresenter.setContext(this)
        boletoPresenter.attachView(this)
        boletoPresenter.setContext(this)
        ratePresenter.attachView(this)
        ratePresenter.setContext(this)

        // Each lookup below takes the first journey action with a matching key. A missing key, or
        // a null list, leaves that label with the layout's own text.
        journeyActions = appPreferenceHelper.journeyActions
        confirmAction = journeyActions?.firstOrNull { textData -> textData.key == "ZAE_CONFIRM_SALE" }
        val dataLoadPayment = journeyActions?.firstOrNull { textData -> textData.key == "PAYMENT_OPTION" }
        dataLoadPayment?.let {
            (getCachedView(R.id.tv_label_card_pay) as TextView).text = dataLoadPayment.title
            (getCachedView(R.id.tv_label_pay) as TextView).text = dataLoadPayment.text
        }
        val dataLoadParkingOptions = journeyActions?.firstOrNull { textData -> textData.key == "PARKING_OPTION" }

        dataLoadParkingOptions?.let {
            (getCachedView(R.id.tv_title_rate_options) as TextView).text = dataLoadParkingOptions.title
            (getCachedView(R.id.tv_rate_options) as TextView).text = dataLoadParkingOptions.text
        }
        val dataLoadConfirmZae = journeyActions?.firstOrNull { textData -> textData.key == "ZAE_CONFIRM_SALE" }
        confirmAction = dataLoadConfirmZae
        dataLoadConfirmZae?.let {
            (getCachedView(R.id.tv_title) as TextView).text = confirmAction?.title
            (getCachedView(R.id.bt_buy_zae) as Button).text = confirmAction?.title
        }
        // Both branches hand showPaymentMode the mode kept in the companion object, so a mode
        // chosen on an earlier visit that no resetState call followed is shown again. DEFAULT
        // shows the journey prompt or the fallback strings.
        if (currentPaymentMode == PaymentMethodsEnum.DEFAULT) {
            showPaymentMode(PaymentMethodsEnum.DEFAULT) // Validação do método de pagamento.
        } else {
            showPaymentMode(currentPaymentMode) // Validação do método de pagamento.
        }

        if (intent.hasExtra("ATIVAR_RENOVAR")) {
            // Only the presence of the extra hides the alarm switch and its help icon; the int is
            // kept for activationMode.
            renewalFlag = intent.getIntExtra("ATIVAR_RENOVAR", 0) // Bandeira para validar ativação ou renovação.
            (getCachedView(R.id.cb_alarm) as SwitchMaterial).visibility = View.GONE
            (getCachedView(R.id.iv_help_exclamacao) as ImageView).visibility = View.GONE
        }

        if (intent.hasExtra("EXTRA_PARKING_TYPE_ENUM")) {
            // The !! throws if the extra exists but holds null. Without the extra, parkingType
            // stays ATIVAR, which rules out the renewal branch below and decides the type sent in
            // every request.
            parkingType =
                intent.getParcelableExtra<TicketAction>("EXTRA_PARKING_TYPE_ENUM")!! // Bandeira para validar ativação ou renovação.
        }

        user = appPreferenceHelper.getUser()
        // This reads the cache that an earlier onRatesResponse stored. This screen's own loadRates
        // call runs at the end of onCreate and only refreshes the cache for later visits.
        val dataRate = appPreferenceHelper.rate?.zaeRates
        if (intent.hasExtra(AppConstants.CARD_TYPE_KEY)) { // Origem
            origemLocation =
                intent.getParcelableExtra(AppConstants.CARD_TYPE_KEY) // Origem
        }

        if (intent.hasExtra(AppConstants.LOCATION_VEHICLE_KEY)) { // Destino
            selectedLocation =
                intent.getParcelableExtra(AppConstants.LOCATION_VEHICLE_KEY) // Destino
        }

        // Rate resolution order: an explicit rate in the intent wins. Otherwise a renewal of a
        // renewable plan reuses the cached ZAE rate that matches the vehicle type and the plan's
        // rate code. Anything else gets a placeholder, including a vehicle without a plan.
        if (intent.hasExtra(AppConstants.ZAE_RATE_KEY)) {
            rate = intent.getParcelableExtra<Parcelable>(AppConstants.ZAE_RATE_KEY) as Rate
        } else {
            if (vehicle?.plan?.renewable == true && parkingType == TicketAction.RENOVAR) {
                // Example: a vehicle of type "M" whose plan has rateCode "40" gets the first
                // cached ZAE rate with vehicleType "M" and a code whose text is "40". With no
                // match rate stays null, and showRateState below then shows the failure dialog
                // unless selectedRate is set.
                val renewalRate = dataRate?.filter { it.vehicleType == vehicle?.vehicleType }
                    ?.firstOrNull { it.code.toString() == vehicle!!.plan?.rateCode }
                // In the other flavors a matched renewal rate is locked: the rate row is disabled
                // and its selector icon hidden, so no other rate can be picked. The three listed
                // flavors take the same rate but keep the row selectable.
                if (BuildConfig.FLAVOR != "santos" && BuildConfig.FLAVOR != "curitiba" && BuildConfig.FLAVOR != "braganca") {
                    renewalRate?.let { taxa ->
                        rate = taxa
                        (getCachedView(R.id.cl_option_rate) as ConstraintLayout).isEnabled = false
                        (getCachedView(R.id.iv_select_option) as ImageButton).visibility = View.GONE
                    }
                } else {
                    renewalRate?.let { taxa ->
                        rate = taxa
                    }
                }

                // Set for every renewable renewal, matched or not. handleAlarm later sees the flag
                // and cancels the plate's existing alarm before scheduling a new one.
                AlarmScheduler.initialized = true
            } else {
                // A title and description of "default" make showRateState show the journey prompt
                // instead, and vehicleType "T" keeps the confirm button's active corner style off.
                rate = Rate(vehicleType = "T", title = "default", description = "default")
            }
        }

        // On santos selectedRate is always used, even when null; showRateState then replaces rate
        // with null and shows the failure dialog. Other flavors fall back to the rate resolved
        // above when no rate was picked.
        if (BuildConfig.FLAVOR == "santos") showRateState(selectedRate) else {
            if (selectedRate != null) showRateState(selectedRate) else showRateState(
                rate
            ) // Validação da taxa selecionada. SE null atribui a rate
        }

        (getCachedView(R.id.tv_number_plate) as TextView).text = vehicle?.plate
        vehicle?.let {
            it.vehicleType?.let { vehicleType ->
                // Obtenha a referência para o ImageView
                val imageView = getCachedView(R.id.iv_vehicle) as ImageView

                // Determine o recurso de imagem com base no tipo de veículo
                val imageResId = when (vehicleType) {
                    "F", "D" -> R.drawable.ic_truck_black
                    "B" -> R.drawable.ic_nav_bike
                    "M" -> R.drawable.ic_moto_bike_black
                    else -> R.drawable.ic_car_black
                }

                // Defina o recurso de imagem no ImageView
                imageView.setImageResource(imageResId)
            }
        }

        (getCachedView(R.id.cl_option_rate) as ConstraintLayout).setOnClickListener(
            ConfirmBuyZaeClickListener(
                0,
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener da regra.
        (getCachedView(R.id.cl_option_pay) as ConstraintLayout).setOnClickListener(
            ConfirmBuyZaeClickListener(
                1,
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener do pagamento.
        (getCachedView(R.id.iv_back) as ImageButton).setOnClickListener(
            ConfirmBuyZaeClickListener(
                2,
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener retornar.
        (getCachedView(R.id.cl_vehicle) as ConstraintLayout).setOnClickListener(
            ConfirmBuyZaeClickListener(
                3,
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener do veículo.
        (getCachedView(R.id.tv_minutes_alarm) as TextView).text =
            getString(R.string.alarm_with, "5") // Tempo em minutos do alarme.
        (getCachedView(R.id.cl_alarm) as ConstraintLayout).setOnClickListener(
            ConfirmBuyZaeClickListener(
                4,
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener do checkbox.
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).setOnClickListener(
            BuyZaeSubmitClickListener(
                this@ConfirmBuyZaeActivity
            )
        ) // Click listener de confirmar.
        journeyActions =
            appPreferenceHelper.journeyActions // Pegar ações da journey.
        // A missing ALARM_INFO action reaches the info listener as null.
        val dataLoadInfo = journeyActions?.firstOrNull { textData -> textData.key == "ALARM_INFO" }
        (getCachedView(R.id.iv_help_exclamacao) as ImageView).setOnClickListener(
            BuyZaeInfoClickListener(
                this@ConfirmBuyZaeActivity,
                dataLoadInfo
            )
        ) // Click listener botão informação.

        // Touches are ignored and the confirm button stays disabled until a callback undoes both.
        // onRatesResponse, onDebitoResponse, onBoletoResponse and onShowErrorDialog each clear the
        // flag and re-enable the button.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        ) // Desativa a janela até chegar o retorno da requisição
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(false)

        val id = appPreferenceHelper.getUser()?.id ?: ""
        // The user token is used unless it is the empty string, in which case the access token is
        // used. Every request built in this class repeats the same choice.
        val token =
            if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.accessToken else appPreferenceHelper.getUserToken()

        // With no destination extra, selectedLocation is null, and Kotlin's nullable toString
        // yields the text "null" for both coordinates.
        val latitude = selectedLocation?.latitude.toString()
        val longitude = selectedLocation?.longitude.toString()

        val originLocationIsEnabled = true.toString()
        // The !! throws when the intent carried no vehicle. A vehicle without a licence plate
        // sends an empty plate.
        val licensePlate = vehicle!!.licensePlate ?: ""
        val vehicleLocationRequest =
            VehicleLocationRequest(
                token,
                id,
                licensePlate,
                latitude,
                longitude,
                originLocationIsEnabled
            )

        // The request is sent only on a connected active network. Otherwise, or if anything in
        // this block throws, onShowErrorDialog runs, and it also lifts the touch block set above
        // so the screen stays usable.
        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo

            if (networkInfo != null && networkInfo.isConnected) {
                ratePresenter.loadRates(vehicleLocationRequest)
            } else {
                // Mostrar alerta de conexão com a internet
                val errorMessage = ErrorMessage()
                with(errorMessage.errorData) {
                    userTitle = getString(R.string.alert)
                    userMessage = getString(R.string.message_internet_connection)
                }
                onShowErrorDialog(errorMessage)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            with(errorMessage.errorData) {
                userTitle = getString(R.string.alert)
                userMessage = getString(R.string.message_internet_error)
            }
            onShowErrorDialog(errorMessage)
        }
    }

    // Agenda ou cancela o alarme do veículo conforme a opção escolhida pelo usuário.
    fun handleAlarm(alarm: AppConstants.VehicleRecord, currentVehicle: Vehicle?) {
        // AlarmScheduler.enabled holds the alarm switch state that updateConfirmButton copied.
        // When it is on, a renewal flagged in onCreate first cancels the plate's old alarm; the
        // record is then marked active and scheduled for alarm.minutes, and the listener shows the
        // scheduler's message and sets RESULT_OK.
        if (AlarmScheduler.enabled) {
            if (AlarmScheduler.initialized) {
                AlarmScheduler.cancelAlarm(this, alarm.plate)
                AlarmScheduler.initialized = false
            }
            alarm.active = true
            val listener = object : AlarmScheduler.OnAlarmListener {
                override fun onAlarmScheduled(msg: String) {
                    showToast(this@ConfirmBuyZaeActivity, msg, 0)
                    this@ConfirmBuyZaeActivity.setResult(RESULT_OK)
                }
            }
            // currentVehicle comes from onParkingResponse and is null when no saved vehicle
            // matched the plate. The !! then throws, and the catch in onParkingResponse still
            // finishes the screen.
            AlarmScheduler.scheduleAlarm(this, currentVehicle!!, alarm.minutes, listener)
        } else {
            // When the switch is off, the alarm is cancelled, marked inactive and saved, and the
            // renewal flag is cleared.
            AlarmScheduler.cancelAlarm(this, alarm.plate)
            alarm.active = false
            AlarmScheduler.initialized = false
            AlarmScheduler.saveAlarm(alarm)
        }
    }

    // Exibe os valores da tarifa selecionada conforme o método de pagamento.
    fun showPriceState() {
        (getCachedView(R.id.tv_price_rate) as TextView).text = selectedRate?.price
        // The price always comes from selectedRate, not from rate. CARD shows the discount block,
        // and CREDIT replaces the price with creditPrice and hides that block. Any other mode sets
        // only the price and leaves the discount block as it was.
        if (paymentModeValue == PaymentMethodsEnum.CARD) {
            (getCachedView(R.id.tv_discount_label) as TextView).text = selectedRate?.discountPrice
            (getCachedView(R.id.tv_total_label) as TextView).text = selectedRate?.totalPrice
            // A null hasDiscount leaves the flags unchanged. The or sets only the strike-through
            // bit, and the and with its inverse clears only that bit, so other paint flags on the
            // total label survive.
            selectedRate?.hasDiscount?.let { hasDiscount ->
                val totalLabel = getCachedView(R.id.tv_total_label) as TextView
                if (hasDiscount) {
                    totalLabel.paintFlags = totalLabel.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    totalLabel.paintFlags = totalLabel.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
            (getCachedView(R.id.cl_discount) as ConstraintLayout).visibility = View.VISIBLE
        } else if (paymentModeValue == PaymentMethodsEnum.CREDIT) {
            (getCachedView(R.id.tv_price_rate) as TextView).text = selectedRate?.creditPrice
            (getCachedView(R.id.cl_discount) as ConstraintLayout).visibility = View.GONE
        }
    }

    /**
     * Every call replaces rate, including with null, so later requests use whatever rate was last
     * shown.
     */
    fun showRateState(rate: Rate?) {
        this.rate = rate // Rate pegando a regra que vem da API, por meio da abertura da rota.
        // A title or description equal to "default" is replaced by the PARKING_OPTION journey
        // text, or by the select_ticket and no_ticket_selected strings when that action is
        // missing. The active corner style needs a vehicle type other than "T" and a non-empty
        // paymentCode: the onCreate placeholder gives false, and a picked rate with paymentCode
        // "C" gives true.
        if (rate != null) { // Validar se a rate é null.
            val titleRate = journeyActions?.firstOrNull { textData -> textData.key == "PARKING_OPTION" }

            val titleRateOption = titleRate?.title
                ?: getString(R.string.select_ticket) // Validação do Elvis operator do título da rota.
            val titleRateSelect = titleRate?.text
                ?: getString(R.string.no_ticket_selected) // Validação do Elvis operator do texto do cartão da rota.
            (getCachedView(R.id.tv_title_rate_options) as TextView).text =
                (if (rate.title != "default") rate.title else titleRateOption).toString() // Tipo de tarifa.
            (getCachedView(R.id.tv_rate_options) as TextView).text =
                (if (rate.description != "default") rate.description else titleRateSelect).toString()  // Hora adquirida.
            (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonCornerStyle(
                if ((this.rate?.vehicleType == "T") || (paymentCode == "")) false else true // Validar se a regra é padrão.
            )
        } else {
            // A null rate shows a non-cancelable alert, and the rate labels keep their previous
            // text.
            val icon = getDrawable(R.drawable.ic_alert_message)
            val title = getString(R.string.alert)
            val description = getString(R.string.rate_vehicle_fail)

            val builder = DialogBuilder(this)
            builder.titleBarColor(R.color.colorPrimary)
            builder.closeIconColor(R.color.greyish_brown)
            builder.icon = icon
            builder.title = title
            builder.description = description
            builder.mainButtonRes(R.string.simple_dialog_text_button)
            builder.mainButtonColor(R.color.colorPrimary)
            builder.isCancelable = false
            builder.isCanceledOnTouchOutside = false
            // Stored so onPause can reach it; only the latest builder is kept.
            dialog = builder

            // Without window focus the dialog is shown once focus arrives. onPause cancels whatever is stored.
            if (hasWindowFocus()) {
                dialog?.show()
            } else {
                pendingDialog = builder
            }
        }
    }

    fun updateConfirmButton() {
        var rateField = rate?.id

        // A null or empty rate id counts as no rate. Example: rate id "" with paymentCode "A"
        // flashes only the rate row, and an empty code with an empty id runs
        // ViewAnimations.animateView on both rows.
        var rateRequest = rateField == null || rateField.isEmpty()

        if (paymentCode.isEmpty() && rateRequest) {
            ViewAnimations.animateView(this, getCachedView(R.id.cl_option_pay) as ConstraintLayout)
            ViewAnimations.animateView(this, getCachedView(R.id.cl_option_rate) as ConstraintLayout)
        } else if (paymentCode.isEmpty()) {
            animateBackground(getCachedView(R.id.cl_option_pay) as ConstraintLayout)
        } else if (rateRequest) {
            animateBackground(getCachedView(R.id.cl_option_rate) as ConstraintLayout)
        } else {
            // Desative a interação do usuário enquanto a requisição está em andamento
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            // The letters come from onActivityResult. "C" with a DEBIT card sends a debit order,
            // and "D" asks for a boleto. Every other code, and a card that is not debit, goes to
            // openValidatedPayment.
            when (paymentCode) {
                "C" -> {
                    if (paymentMethod == TypePaymentEnum.DEBIT) {
                        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(
                            false
                        )

                        val id = appPreferenceHelper.getUser()?.id ?: ""
                        val quantity = quantity.toString()

                        val token =
                            if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.accessToken else appPreferenceHelper.getUserToken()
                        val cardId = selectedCard?.id.toString()

                        // rateRequest was false to get here, so rate and its id are non-null; the
                        // !! holds and the empty fallback is not reached.
                        val rateId = rate?.let { it.id!! } ?: ""

                        // The destination falls back to the origin. With neither, both coordinates
                        // become the text "null".
                        val latitude = (selectedLocation ?: origemLocation)?.latitude.toString()
                        val longitude = (selectedLocation ?: origemLocation)?.longitude.toString()
                        val licensePlate = vehicle!!.licensePlate ?: ""
                        // An empty or missing plan id is sent as the empty string.
                        val planId = vehicle?.plan?.planId?.takeIf { it.isNotEmpty() } ?: ""

                        // Kept in a field so the !! at the send below holds; it stays set after
                        // the request.
                        debitRequest = ParkingOrderRequest(
                            quantity,
                            cardId,
                            token,
                            id,
                            rateId,
                            latitude,
                            longitude,
                            licensePlate,
                            planId,
                            parkingType.value,
                            paymentCode,
                            extraCode
                        )

                        // Ocultar teclado após click no botão.
                        currentFocus?.let { view ->
                            val imm =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                            imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                        }

                        // Verificar conexão com a internet
                        val connectivityManager =
                            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = connectivityManager.activeNetworkInfo

                        if (networkInfo != null && networkInfo.isConnected) {
                            // The answer arrives in onDebitoResponse, which opens the returned
                            // url.
                            debitPresenter.requestDebitoOperation(debitRequest!!)
                        } else {
                            // Mostrar alerta de conexão com a internet
                            val errorMessage = ErrorMessage()
                            with(errorMessage.errorData) {
                                userTitle = getString(R.string.alert)
                                userMessage = getString(R.string.message_internet_connection)
                            }
                            onShowErrorDialog(errorMessage)
                        }
                    } else {
                        openValidatedPayment()
                    }
                }
                "D" -> {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )

                    (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(
                        false
                    )

                    val id = appPreferenceHelper.getUser()?.id ?: ""
                    val token =
                        if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.accessToken else appPreferenceHelper.getUserToken()
                    // The boleto request takes its id from rate, the one validated above, which
                    // also holds any rate picked on the rate options screen.
                    val rateId = rate?.id ?: ""

                    // Carries the chosen token, the user id and the rate id; the answer arrives in
                    // onBoletoResponse.
                    val tokenRequest = TokenRequest(token, id, rateId)
                    try {
                        val connectivityManager =
                            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = connectivityManager.activeNetworkInfo

                        if (networkInfo != null && networkInfo.isConnected) {
                            boletoPresenter.requestBoleto(tokenRequest)
                        } else {
                            // Mostrar alerta de conexão com a internet
                            val errorMessage = ErrorMessage()
                            with(errorMessage.errorData) {
                                userTitle = getString(R.string.alert)
                                userMessage = getString(R.string.message_internet_connection)
                            }
                            onShowErrorDialog(errorMessage)
                        }
                    } catch (e: Exception) {
                        Log.e("Plataforma", "Error: ", e)
                        val errorMessage = ErrorMessage()
                        with(errorMessage.errorData) {
                            userTitle = getString(R.string.alert)
                            userMessage = getString(R.string.message_internet_error)
                        }
                        onShowErrorDialog(errorMessage)
                    }
                }
                else -> openValidatedPayment()
            }
            val alarmToggle = findViewById<SwitchMaterial>(R.id.cb_alarm)
            // The switch state is copied only on this sending path, after every validation passed;
            // handleAlarm reads AlarmScheduler.enabled when onParkingResponse arrives.
            AlarmScheduler.enabled = alarmToggle.isChecked
        }
    }

    /**
     * Flashes the row from white to the primary color and back over 1500 ms. ArgbEvaluator blends
     * each color channel; without it, ofInt would step through the packed int values and show
     * unrelated colors in between.
     */
    private fun animateBackground(layout: ConstraintLayout) {
        val colorAnimation = ObjectAnimator.ofInt(
            layout,
            "backgroundColor",
            Color.WHITE,
            ContextCompat.getColor(this, R.color.colorPrimary),
            Color.WHITE
        )
        colorAnimation.duration = 1500
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.repeatMode = ValueAnimator.REVERSE

        colorAnimation.start()
    }

    /**
     * updateConfirmButton calls this for every path that is neither debit nor boleto. It builds
     * the parking registration, and ParkingPresenter answers in onParkingResponse.
     */
    fun openValidatedPayment() {
        val id = appPreferenceHelper.getUser()?.id ?: ""
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(false)
        val imei = appPreferenceHelper.imei
        val licensePlate = vehicle!!.licensePlate ?: ""
        val latitudeDest = (selectedLocation ?: origemLocation)?.latitude.toString()
        val longitudeDest = (selectedLocation ?: origemLocation)?.longitude.toString()

        // Unlike the destination, a missing origin is sent as "0.0" for both coordinates.
        val latitudeOrigin = if (origemLocation != null) origemLocation?.latitude.toString() else "0.0"
        val longitudeOrigin = if (origemLocation != null) origemLocation?.longitude.toString() else "0.0"

        // Only card payments send a card id; the !! throws if the selected card has a null id.
        val cardId: String = if (paymentCode == "C") {
            selectedCard?.id!! // SE FOR ESCOLHIDO O CARTÃO, A VARIÁVEL RECEBE O ID DO CARTÃO
        } else ""

        // updateConfirmButton already checked rate and its id, so this gives the text of the id.
        val rateId = if (rate != null) rate?.id.toString() else ""

        val token =
            if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.accessToken else appPreferenceHelper.getUserToken()

        // A vehicle without a plan sends the text "null" here, because toString is applied to a
        // null planId.
        val rateValue = vehicle?.plan?.planId.toString()

        userRequestParams = VehicleRequestParams(
            imei,
            token,
            id,
            latitudeDest,
            longitudeDest,
            licensePlate,
            latitudeOrigin,
            longitudeOrigin,
            cardId,
            rateId,
            paymentCode,
            rateValue,
            parkingType.value,
            additionalCode
        )

        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                userRequestParams?.let { vehicle ->
                    presenter.registerRequest(vehicle)
                }
            } else {
                // Mostrar alerta de conexão com a internet
                val errorMessage = ErrorMessage()
                with(errorMessage.errorData) {
                    userTitle = getString(R.string.alert)
                    userMessage = getString(R.string.message_internet_connection)
                }
                onShowErrorDialog(errorMessage)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            with(errorMessage.errorData) {
                userTitle = getString(R.string.alert)
                userMessage = getString(R.string.message_internet_error)
            }
            onShowErrorDialog(errorMessage)
        }
    }

    /**
     * The labels are refilled first: resetState empties the shared map, and showPaymentMode(CARD)
     * below reads it. Without this, the card text would end in "null".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Atualiza o valor da variável e pega o texto correspondente
        loadPaymentLabels()

        // The request code AppConstants.DAYS_PER_WEEK carries the payment choice and
        // AppConstants.LAYOUT_COLUMNS the rate choice. Any other result only refreshes the labels
        // and the button style.
        when (requestCode) {
            AppConstants.DAYS_PER_WEEK -> {
                if (data != null) {
                    if (data.hasExtra(AppConstants.EXTRA_PAYMENT_KEY)) {
                        // The returned mode maps to a one-letter payment code: CREDIT to "A",
                        // WALLET_RENVAVEX to "E", CARD to "C", BILLET to "D", anything else to
                        // "B" (bonus). updateConfirmButton and the requests branch on these
                        // letters.
                        paymentModeValue =
                            data.getSerializableExtra(AppConstants.EXTRA_PAYMENT_KEY) as PaymentMethodsEnum
                        // showPriceState reads paymentModeValue, so it runs after that assignment;
                        // the next line copies the mode into the companion.
                        showPriceState()
                        currentPaymentMode = paymentModeValue
                        when (currentPaymentMode) {
                            PaymentMethodsEnum.CREDIT -> {
                                paymentCode = "A"
                                showPaymentMode(PaymentMethodsEnum.CREDIT)
                            }
                            PaymentMethodsEnum.WALLET_RENVAVEX -> {
                                paymentCode = "E"
                                showPaymentMode(PaymentMethodsEnum.WALLET_RENVAVEX)
                            }
                            PaymentMethodsEnum.CARD -> {
                                paymentCode = "C"
                                // A card result must also carry the card and its payment type;
                                // each cast throws when its extra is missing.
                                selectedCard =
                                    data.getParcelableExtra<Parcelable>(AppConstants.EXTRA_CREDIT_CARD) as CreditCard
                                paymentMethod =
                                    data.getSerializableExtra(AppConstants.EXTRA_TYPE_PAYMENT) as TypePaymentEnum
                                showPaymentMode(PaymentMethodsEnum.CARD)
                            }
                            PaymentMethodsEnum.BILLET -> {
                                paymentCode = "D"
                                showPaymentMode(PaymentMethodsEnum.BILLET)
                            }
                            else -> {
                                paymentCode = "B"
                                // The !! throws if a bonus result lacks the bonus text.
                                bonusText = data.getStringExtra(AppConstants.EXTRA_IDOSO_BONUS)!!
                                showPaymentMode(PaymentMethodsEnum.BONUS)
                            }
                        }
                    }
                    if (RESULT_OK == resultCode) {
                        if (AppConstants.MAX_DAYS == requestCode) {
                            this@ConfirmBuyZaeActivity.finish()
                        }
                    }
                }
            }
            AppConstants.LAYOUT_COLUMNS -> {
                // A picked rate goes into the companion's selectedRate and, through showRateState,
                // into rate, so the next request uses it.
                data?.takeIf { it.hasExtra(AppConstants.ZAE_RATE_KEY) }?.let {
                    selectedRate = it.getParcelableExtra<Parcelable>(AppConstants.ZAE_RATE_KEY) as Rate
                    showPriceState()
                    showRateState(selectedRate)
                }
            }
        }

        // After every result the button style is recomputed from rate: it is active only when the
        // id and paymentCode are both non-empty. For example, id "17" with code "A" gives true.
        // The !! throws when the rate's id is null.
        rate?.let { currentRate ->
            val isRateValid = currentRate.id!!.isNotEmpty() && paymentCode.isNotEmpty()
            (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonCornerStyle(isRateValid)
        }
    }

    /**
     * Clears the touch block from onCreate and caches the rates. The current rate is not changed;
     * onCreate reads this cache on a later renewal.
     */
    override fun onRatesResponse(response: RateResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(true)
        response.data?.rateData?.let { rates -> appPreferenceHelper.rate = rates }
    }

    override fun onOpenRatesResponse(response: OpenRatesResponseHolder) {
    }

    /**
     * resetState runs before the browser opens, so the companion selections are back to their
     * defaults on return. The !! on data throws when the response has no data.
     */
    override fun onDebitoResponse(response: DebitUrlResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(true)
        resetState()

        val debitoUrl = response.data!!.url // Carrega a url da API
        val extras = Bundle()
        extras.putString("url", debitoUrl)
        extras.putString(
            "title",
            if (confirmAction != null) confirmAction?.title else getString(R.string.confirm_activate)
        )
        // Started with request code AppConstants.MAX_DAYS, with the confirm action's title or the
        // confirm_activate string as the page title.
        startActivityForResultWithExtras(
            BrowserActivity::class.java, AppConstants.MAX_DAYS, extras
        )
    }

    /**
     * The returned user and vehicles are saved first, so the lookup below sees the updated list.
     */
    override fun onParkingResponse(response: ParkingResponseHolder) {
        response.data?.user?.let { user -> appPreferenceHelper.saveUser(user) }
        response.data?.vehicles?.let { vehicles -> appPreferenceHelper.saveVehicles(vehicles) }
        try {
            var currentVehicle: Vehicle? = null
            // Scans every saved vehicle for this plate: with duplicates the last match wins, and
            // no match leaves currentVehicle null.
            for (i in 0 until appPreferenceHelper.getVehicles().size) {
                if (appPreferenceHelper.getVehicles()[i].plate == vehicle?.plate) {
                    currentVehicle = appPreferenceHelper.getVehicles()[i]
                }
            }
            // A plate without a stored alarm gets a fresh VehicleRecord; a null plate skips the
            // alarm step.
            var alarm = appPreferenceHelper.getAlarms()[vehicle?.plate]
            if (alarm == null) {
                alarm = vehicle?.plate?.let { plate -> AppConstants.VehicleRecord(plate) }
            }
            // The scheduler receives the preferences before handleAlarm calls into it.
            AlarmScheduler.init(appPreferenceHelper)
            alarm?.let { handleAlarm(it, currentVehicle) }
            // finish only marks the activity for closing, so resetState still runs after it. The
            // catch does the same, so any failure here still closes the screen.
            finish()
            resetState()
        } catch (e: Exception) {
            finish()
            resetState()
        }
    }

    /**
     * Clearing the companion state before leaving keeps the next opening from inheriting this
     * payment and rate choice.
     */
    override fun onBackPressed() {
        resetState()
        super.onBackPressed()
    }

    /**
     * The keys "credit" and "debit" are looked up with paymentMethod.value in the CARD branch of
     * showPaymentMode.
     */
    fun loadPaymentLabels() {
        paymentLabels["credit"] = getString(R.string.credit)
        paymentLabels["debit"] = getString(R.string.debit)
    }

    /**
     * Records the mode in the companion and redraws the payment row. The wallet help icon is
     * hidden first, and only the WALLET_RENVAVEX branch shows it again. DEFAULT changes only the
     * two texts.
     */
    fun showPaymentMode(paymentMode: PaymentMethodsEnum) {
        currentPaymentMode = paymentMode
        (getCachedView(R.id.iv_interrogacao) as ImageView).visibility = View.GONE
        when (paymentMode) {
            PaymentMethodsEnum.DEFAULT -> {
                val dataPayment =
                    journeyActions?.firstOrNull { textData -> textData.key == "PAYMENT_OPTION" }
                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    dataPayment?.title
                        ?: getString(R.string.payment_option)
                (getCachedView(R.id.tv_label_pay) as TextView).text = dataPayment?.text
                    ?: getString(R.string.choose_payment_option)
            }
            PaymentMethodsEnum.CREDIT -> {
                (getCachedView(R.id.iv_option_pay) as ImageView).setImageDrawable(
                    getDrawable(
                        R.drawable.ic_coin_stack
                    )
                )

                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    getString(R.string.use_my_credits)
                (getCachedView(R.id.tv_label_pay) as TextView).text = user?.credits
                (getCachedView(R.id.tv_label_pay) as TextView).textSize = 18f
                (getCachedView(R.id.iv_option_pay) as ImageView).visibility = View.VISIBLE
            }
            PaymentMethodsEnum.CARD -> {
                // Example: paymentMethod.value "debit" gives " - " followed by the debit label,
                // and the card text is the card number followed by that. A null card number shows
                // as "null".
                cardLabel = " - ${paymentLabels[paymentMethod.value]}"
                cardText = selectedCard?.number + cardLabel
                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    getString(R.string.card_active)
                (getCachedView(R.id.tv_label_pay) as TextView).text = cardText
                val optionPay = getCachedView(R.id.iv_option_pay) as ImageView
                // The !! throws when the card has no brand image. An empty image hides the icon;
                // otherwise Picasso loads it from that url.
                val brandImage: CharSequence = selectedCard?.brandImage!!
                optionPay.visibility = if (brandImage.isNotEmpty()) {
                    selectedCard?.brandImage?.let { url ->
                        Picasso.get().load(url).into(getCachedView(R.id.iv_option_pay) as ImageView, null)
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            PaymentMethodsEnum.BILLET -> {
                (getCachedView(R.id.iv_option_pay) as ImageView).setImageDrawable(
                    getDrawable(R.drawable.ic_bar_code)
                )
                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    getString(R.string.boleto)
                (getCachedView(R.id.tv_label_pay) as TextView).text = ""
                (getCachedView(R.id.iv_option_pay) as ImageView).visibility = View.VISIBLE
            }
            PaymentMethodsEnum.WALLET_RENVAVEX -> {
                (getCachedView(R.id.iv_option_pay) as ImageView).setImageDrawable(
                    getDrawable(R.drawable.ic_renvavex)
                )
                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    getString(R.string.use_renvavex)
                (getCachedView(R.id.iv_interrogacao) as ImageView).visibility = View.VISIBLE
                (getCachedView(R.id.iv_interrogacao) as ImageView).setOnClickListener {
                    // The help text is read from the stored user at tap time, while the balance
                    // below comes from the user loaded in onCreate.
                    val builder = AlertDialog.Builder(this@ConfirmBuyZaeActivity)
                    builder.setTitle(getString(R.string.ajuda))
                    builder.setMessage(appPreferenceHelper.getUser()?.wallet?.help)
                    builder.setPositiveButton(getString(R.string.ok), DialogDismissListener)
                    builder.show()
                }
                (getCachedView(R.id.tv_label_pay) as TextView).text = user?.wallet?.balance
                (getCachedView(R.id.tv_label_pay) as TextView).textSize = 18f
                (getCachedView(R.id.iv_option_pay) as ImageView).visibility = View.VISIBLE
            }
            else -> {
                // BONUS and any other mode share this branch: a grey-tinted icon and the bonus
                // text set in onActivityResult.
                val drawable = getDrawable(R.drawable.ic_elderly)
                drawable?.setTint(ContextCompat.getColor(this, R.color.colorGrey))
                (getCachedView(R.id.iv_option_pay) as ImageView).setImageDrawable(drawable)
                (getCachedView(R.id.tv_label_card_pay) as TextView).text =
                    getString(R.string.use_my_bonus)
                (getCachedView(R.id.tv_label_pay) as TextView).text = bonusText
                (getCachedView(R.id.iv_option_pay) as ImageView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Puts every var of the companion object back to its initial value; ALARM_OPTIONS and instance
     * fields such as rate are left alone. It runs on back press and after the debit and parking
     * responses.
     */
    fun resetState() {
        selectedCard = CreditCard()
        selectedRate = null
        paymentCode = ""
        selectedQuantity = "0"
        currentPaymentMode = PaymentMethodsEnum.DEFAULT
        cardLabel = ""
        paymentMethod = TypePaymentEnum.CREDIT
        bonusText = ""
        selectedTickets = arrayListOf()
        cardText = ""
        paymentLabels = mutableMapOf()
    }

    /**
     * While loading, the button text is blanked so the progress bar sits on an empty button.
     * Afterwards the confirm title or the confirm_activate string comes back.
     */
    override fun onLoading(isLoading: Boolean) {
        if (isLoading) {
            (getCachedView(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            (getCachedView(R.id.bt_buy_zae) as Button).text = ""
        } else {
            (getCachedView(R.id.progressBar) as ProgressBar).visibility = View.GONE
            (getCachedView(R.id.bt_buy_zae) as Button).text =
                if (confirmAction != null) confirmAction?.title else getString(R.string.confirm_activate)
        }
    }

    /**
     * The !! throws if the layout has no progressBarLayout.
     */
    override fun onEnabled(isEnabled: Boolean) {
        getCachedView(R.id.progressBarLayout)!!.visibility = if (isEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Every error path ends here, so the button is re-enabled and the touch block lifted before
     * anything else.
     */
    override fun onShowErrorDialog(errorMessage: ErrorMessage) {
        //TODO MELHORAR TRATAMENTO DE ERROS
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(true)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val dialogFragment = Fragment()

        // Criando o ícone
        val icon = getDrawable(R.drawable.ic_alert_message)
        val title: String? = errorMessage.errorData.userTitle
        val description: String? = errorMessage.errorData.userMessage
        val buttonText = getString(R.string.ok)

        val listener = ReportDialogListener(
            errorMessage,
            dialogFragment,
            this@ConfirmBuyZaeActivity
        )

        val builder = DialogBuilder(this)
        builder.titleBarColor(R.color.colorPrimary)
        builder.closeIconColor(R.color.greyish_brown)
        builder.icon = icon
        builder.title = title
        // The message is parsed as HTML, hence isSpannedText below.
        builder.description = Html.fromHtml(description)
        builder.mainButtonText = buttonText
        builder.mainButtonColor(R.color.colorPrimary)
        builder.titleTextColor = DialogColors.getColor(builder.context, R.color.greyish_brown)
        builder.isSpannedText = true
        builder.listener = listener
        builder.isCancelable = false
        builder.isCanceledOnTouchOutside = false
        this.dialog = builder

        // Shown now or deferred to the next focus gain, like the rate failure alert. The button
        // text is then restored in case onLoading left it blank.
        if (hasWindowFocus()) {
            this.dialog?.show()
        } else {
            pendingDialog = builder
        }

        (getCachedView(R.id.bt_buy_zae) as Button).text =
            if (confirmAction != null) confirmAction?.title else getString(R.string.confirm_activate)
    }

    /**
     * Unlike the debit and parking responses, this path does not call resetState. The whole
     * response is stored in preferences before BarcodeActivity starts, and the view model scoped
     * to this activity has its plate text cleared.
     */
    override fun onBoletoResponse(response: BoletoResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        (getCachedView(R.id.bt_buy_zae) as MaterialButton).applyButtonEnabledState(true)
        response.data?.inboxMessages?.let { inbox -> appPreferenceHelper.inboxMessages = inbox }

        val sharedViewModel = ViewModelProvider(this).get(SharedViewModel::class.java)
        sharedViewModel.plateText = ""

        appPreferenceHelper.boleto = response
        startActivityIfResolvable(BarcodeActivity::class.java)
    }

    /**
     * An error reported as text only starts a new session with the stored IMEI; no dialog is
     * shown.
     */
    override fun onError(throwable: String) {
        presenterSession.startSession(appPreferenceHelper.imei)
    }

    override fun onSessionActive(isActive: Boolean) {
    }

    override fun onRequestError(error: ErrorMessage) {
    }

    override fun onPause() {
        super.onPause()
        dialog?.let { CustomDialog(it).cancel() }
    }

    /**
     * Labels are refilled on each resume because the map is shared and resetState empties it.
     */
    override fun onResume() {
        super.onResume()
        loadPaymentLabels()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A deferred dialog is shown on the next focus gain and then dropped, so it appears once.
        if (hasFocus) {
            pendingDialog?.show()
            pendingDialog = null
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.clear()
    }

    /**
     * Each id is looked up once and kept. A null from findViewById is stored too, so that id is
     * searched again next time. Callers cast the result to a non-null type, so a missing view
     * throws at the cast.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Read from the intent on first access and kept afterwards. onCreate's rates request uses !!
     * on it, so a missing extra throws there.
     */
    val vehicle: Vehicle? by lazy { intent.getParcelableExtra<Vehicle>(AppConstants.VEHICLE_KEY) }

    // The activation flag and the vehicle under the names ConfirmBuyZaeClickListener uses.
    val activationMode get() = renewalFlag
    fun vehicle() = vehicle

    /**
     * Rate sent in every request. onCreate sets it, and each showRateState call replaces it.
     */
    private var rate: Rate? = null

    private var journeyActions: ArrayList<JourneyAction>? = null

    /**
     * The ZAE_CONFIRM_SALE journey action. Its title labels the confirm button and the browser
     * page, with confirm_activate as the fallback.
     */
    private var confirmAction: JourneyAction? = null

    private var debitRequest: ParkingOrderRequest? = null

    /**
     * Created on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private var userRequestParams: VehicleRequestParams? = null

    private var origemLocation: LatLng? = null

    private var selectedLocation: LatLng? = null

    private var user: User? = null

    /**
     * Its value is sent in the debit order and the parking registration; only RENOVAR allows the
     * renewal rate lookup in onCreate.
     */
    private var parkingType: TicketAction = TicketAction.ATIVAR

    /**
     * Instance copy of the chosen mode, read by showPriceState; the companion's currentPaymentMode
     * holds the same choice across instances.
     */
    private var paymentModeValue: PaymentMethodsEnum = PaymentMethodsEnum.DEFAULT // Método de pagamento.

    private var dialog: DialogBuilder? = null // UI dialog.

    /**
     * A builder waiting for window focus; onWindowFocusChanged shows it and clears it.
     */
    private var pendingDialog: DialogBuilder? = null

    /**
     * Read through activationMode; it stays 0 without the ATIVAR_RENOVAR extra.
     */
    private var renewalFlag = 0

    @Inject
    lateinit var presenter: ParkingPresenter // Instância do presenter.

    @Inject
    lateinit var presenterSession: SessionPresenter // Instância do presenter.

    @Inject
    lateinit var appPreferenceHelper: AppPreferences

    @Inject
    lateinit var debitPresenter: DebitoPresenter

    @Inject
    lateinit var boletoPresenter: BoletoPresenter

    @Inject
    lateinit var ratePresenter: RatePresenter

    /**
     * Sent as text in the debit order.
     */
    private var quantity: Int? = 0

    /**
     * Sent as the last field of the debit order.
     */
    private var extraCode = ""

    /**
     * Sent as the last field of the parking registration.
     */
    private var additionalCode = ""

    /**
     * Companion vars act as static state: they outlive this activity and are shared by every
     * instance, so values from one purchase remain until resetState runs.
     */
    companion object {
        var bonusText = "" // Texto auxiliar, do método de pagamento.

        /**
         * The rate picked on the rate options screen; onCreate prefers it over the resolved rate.
         */
        var selectedRate: Rate? = null

        /**
         * The one-letter code set in onActivityResult. Empty means no payment was chosen, which
         * updateConfirmButton and showRateState treat as incomplete.
         */
        var paymentCode: String = ""

        var paymentMethod: TypePaymentEnum =
            TypePaymentEnum.CREDIT // Texto auxiliar, do método de pagamento, que é comparado na requisição (crédito/debito)

        var selectedCard: CreditCard? =
            CreditCard() // Cartão de crédito selecionado.

        var selectedTickets: MutableList<String> = arrayListOf()

        var cardLabel =
            "" // Texto auxiliar do método de pagamento (crédito/debito)

        var cardText = "" // Texto auxiliar, selecionado pelo usuário para exibição visual.

        var paymentLabels = mutableMapOf<String, String>() // Labels de crédito e débito.

        var currentPaymentMode: PaymentMethodsEnum =
            PaymentMethodsEnum.DEFAULT // Método de pagamento padrão, que pode ser alterado.

        var selectedQuantity: String = "0"

        // The alarm dialog's labels and its preselected row (the 5-minute alarm shown by default).
        // Each opening of the dialog adds the labels again; a label already listed is kept once.
        val ALARM_OPTIONS: MutableList<String> = object : ArrayList<String>() {
            override fun add(element: String) = !contains(element) && super.add(element)
        }
        const val DEFAULT_ALARM_INDEX = "0"
        /**
         * A getter, so each read returns the current selectedCard.
         */
        val SELECTED_CARD get() = selectedCard
    }
}
