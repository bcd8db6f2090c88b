/*
 * Shows one past bike ride passed in through the launching intent: origin and destination
 * stations, date, duration, price, bike number and a map image with markers at both stations.
 * onCreate builds the dependencies from AppComponent and attaches this activity as the view of the
 * history presenter. It then fills the views from the parcelled Ride and installs a rating
 * listener. On a rating change, the listener builds RatingParams from stored preferences and the
 * ride, checks connectivity, and either sends them through the presenter or reports an error
 * through showError. The bike and countDays fields read in onCreate are shared with that listener.
 */
package br.com.renvavex.plataformamobc.ui.activities.detailhistoric

import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.renvavex.mobfacil.R

import app.model.ErrorMessage
import app.model.Ride
import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.prefs.AppPreferences
import app.devices.filter.RatingParams
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.history.ui.HistoryResultView
import app.history.ui.HistoryView
import app.ui.base.LoggingFragment
import app.session.SessionPresenter
import app.ui.helpers.provideReportRepository
import app.ui.helpers.provideUserRepository
import app.forms.AppConstants
import app.forms.ReportDialogListener
import x.a.a.g
import x.a.a.h
import x.g.a.u_2

class DetailHistoricBikeActivity : BaseActivity(), HistoryResultView {

    /**
     * Copies the error's user title and message onto the object from g.a, parsing the message as
     * HTML, and wires in a ReportDialogListener built with a new, unattached Fragment.
     */
    override fun showError(error: ErrorMessage) {
        val fragment = Fragment()
        val listener = ReportDialogListener(error, fragment, this)
        val icon = getDrawable(R.drawable.ic_alert_message)
        val message = error.message
        val title = message.userTitle
        val alert = message.userMessage
        val okButton = getString(R.string.ok)
        val alertDialog = g.a(this)
        alertDialog.h(R.color.colorPrimary)
        alertDialog.a(R.color.greyish_brown)
        alertDialog.B = icon
        alertDialog.b_3 = title
        alertDialog.k_2 = Html.fromHtml(alert)
        alertDialog.l = okButton
        alertDialog.e(R.color.colorPrimary)
        alertDialog.p = h.c(alertDialog.a_4, R.color.greyish_brown)
        alertDialog.S = true
        alertDialog.t = listener
        alertDialog.w_3 = false
        alertDialog.x_3 = false

        // The dialog is only shown while the activity has window focus
        if (hasWindowFocus()) {
            alertDialog.g()
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress bar also gives up its layout space.
     */
    override fun setLoading(loading: Boolean) {
        val progress = progressBar
        if (loading) {
            progress.visibility = View.VISIBLE
        } else {
            progress.visibility = View.GONE
        }
    }

    /**
     * Looked up again on every access, so it is only valid after setContentView in onCreate.
     */
    private val progressBar: View
        get() = findViewById(R.id.progressBar)

    private lateinit var navigator: SessionPresenter
    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var presenter: HistoryView

    private var bike: Ride? = null
    /**
     * Starts empty and is only overwritten when the stored user has a globalId, so a rating sent
     * before that carries an empty or earlier id.
     */
    private var userKey: String = ""
    /**
     * Day-filter value from the intent, passed unchanged as the filter field of each rating
     * request.
     */
    private var countDays: String = ""

    override fun showStatus(response: HistoryResponseHolder) {

    }

    override fun showList(response: StationPurchaseHistoryResponseHolder) {

    }

    override fun showResponse(response: StationHistory) {

    }

    /**
     * setContentView must run before any findViewById below, and the presenter must be attached
     * before the rating listener can call requestInsert.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_historic_bike)

        val component = AppComponent.builder()
                .appModule(AppModule(this))
                .build()

        navigator = component.reportApi().provideReportRepository()
        appPreferenceHelper = component.appPreferences()
        presenter = component.userApi().provideUserRepository()
        presenter = component.historyPresenter()
        presenter.attachView(this)
        presenter.onError(this)

        val intent = intent
        val bundle = intent.extras
        val backgroundImage: ImageView = findViewById(R.id.iv_top_background)
        val colorFilter = ContextCompat.getColor(this, R.color.colorPrimary)
        backgroundImage.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY)

        // Without extras, bike stays null and no ride details or map are shown, but the rating
        // listener below is still installed.
        if (bundle != null) {
            bike = bundle.getParcelable(AppConstants.USAGE_HISTORY_KEY)
            countDays = bundle.getString(AppConstants.EXTRA_COUNT_DAYS, "")



            // Only a ride that has not been rated yet can still be rated
            if (bike?.rating != 0) {
                val ratingBar: RatingBar = findViewById(R.id.ratingBar)
                ratingBar.setIsIndicator(true)
            }
            if (bike?.rating != null) {
                val ratingBar: RatingBar = findViewById(R.id.ratingBar)
                ratingBar.rating = bike?.rating!!.toFloat()
            }





            val destinationTextView: TextView = findViewById(R.id.tv_destino)
            destinationTextView.text = bike?.destinationStation?.address

            val originTextView: TextView = findViewById(R.id.tv_origin)
            val originStationId = bike?.originStation?.stationId
            val originName = bike?.originStation?.name
            // Joins id and name with " - ", e.g. id 12 and name Central give "12 - Central"; a
            // missing station gives "null - null".
            val originFinal = "$originStationId - $originName"
            originTextView.text = originFinal

            val destiationTextViewId: TextView = findViewById(R.id.tv_destino)
            val destinationStationId = bike?.destinationStation?.stationId
            val destinationName = bike?.destinationStation?.name
            val destinationFinal = "$destinationStationId -  $destinationName"
            destiationTextViewId.text = destinationFinal

            val destinationDate: TextView = findViewById(R.id.tv_date)
            destinationDate.text = bike?.destinationDate

            val destinationTime: TextView = findViewById(R.id.tv_time)
            destinationTime.text = bike?.usageTime

            val destinationPrice: TextView = findViewById(R.id.tv_price)
            destinationPrice.text = bike?.price

            val destinationNumberBike: TextView = findViewById(R.id.tv_numbe_bike)
            destinationNumberBike.text = bike?.bikeNumber

            // String templates turn a missing station or coordinate into the text "null".
            val originLAT = "${bike?.originStation?.latitude}"
            val originLNG = "${bike?.originStation?.longitude}"
            val destinationLAT = "${bike?.destinationStation?.latitude}"
            val destinationLNG = "${bike?.destinationStation?.longitude}"

            val configuration = resources.configuration
            val screenWidthDp = configuration.screenWidthDp
            val screenHeightDp = configuration.screenHeightDp

            val urlD = StringBuilder()
            // Size is height by width in dp, e.g. a 360x640 dp portrait screen gives size=640x360;
            // %7C is the URL-encoded "|" that separates the two marker positions.
            urlD.append("http://maps.googleapis.com/maps/api/staticmap?&size=")
                    .append(screenHeightDp)
                    .append("x")
                    .append(screenWidthDp)
                    .append("&markers=")
                    .append(originLAT)
                    .append(",")
                    .append(originLNG)
                    .append("%7C")
                    .append(destinationLAT)
                    .append(",")
                    .append(destinationLNG)
                    .append("&key=")
                    .append("YOUR_GOOGLE_MAPS_API_KEY")

            // The finished URL goes to f on the object from u_2.d(), and b receives the map
            // ImageView.
            val statusMapImage = u_2.d()
            val mapImageResponse = statusMapImage.f(urlD.toString())
            val position = findViewById<ImageView>(R.id.map)
            mapImageResponse.b(position, null)
        }
        // The listener is attached only after the stored rating is set above, so that initial
        // programmatic change does not send a rating request.
        val ratingMotion: RatingBar = findViewById(R.id.ratingBar)

        ratingMotion.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            ratingBar.rating
            // Truncates the star value to a whole number, e.g. 3.5 stars becomes "3".
            val userRatingStatus = ratingBar.rating.toInt().toString()

            val user = appPreferenceHelper.user
            if (user?.globalId != null) {
                userKey = user.globalId!!
            }
            val userToken = appPreferenceHelper.userToken
            val userId = userKey
            // When bike is null this template yields the text "null" rather than failing.
            val tokenBuy = "${bike?.tokenHistory}"
            val daysQuantity = countDays
            val requestInsertRating: RatingParams

            requestInsertRating = RatingParams(
                    userToken = userToken,
                    globalId = userId,
                    rating = userRatingStatus,
                    tokenHistory = tokenBuy,
                    filter = daysQuantity,
            )

            // A missing active network counts as offline, so the request is sent only when a
            // network reports isConnected.
            try {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
                val cm = connectivityManager as ConnectivityManager
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                val isConnected: Boolean = activeNetwork?.isConnected == true
                if (!isConnected) {
                    val error = ErrorMessage()
                    error.message.userTitle = getString(R.string.alert)
                    error.message.userMessage = getString(R.string.message_internet_connection)
                    this.showError(error)
                    return@setOnRatingBarChangeListener
                } else {
                    presenter.requestInsert(requestInsertRating)
                }
            } catch (ex: Exception) {
                // Any exception from the connectivity lookup or from requestInsert is logged and
                // shown as the generic internet-error message instead of crashing the activity.
                val tag = LoggingFragment.ZERO
                Log.e("Plataforma", "Error: ", ex);
                val error = ErrorMessage()
                error.message.userTitle = getString(R.string.alert)
                error.message.userMessage = getString(R.string.message_internet_error)
                this.showError(error)
                return@setOnRatingBarChangeListener
            }
        }
        val buttonBack: ImageButton = findViewById(R.id.iv_back)
        // Closes the screen and returns to the previous activity.
        buttonBack.setOnClickListener {
            finish()
        }
    }

}
