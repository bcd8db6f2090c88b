package app.forms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.model.BikeStation
import app.model.InboxMessage
import app.model.JourneyActionMenu
import app.model.Popup
import app.parking.model.ScreenName
import app.prefs.AppPreferences
import app.ui.dialog.PopupDialog
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.problems.ProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.video.VideoActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.material.checkbox.MaterialCheckBox
import x.a.a.g
import x.a.a.h

/**
 * Follows a message by its actionRedirect: WEB opens the in-app browser, URI hands the url to the OS,
 * POPUP shows the popup dialog, VIDEO plays the video, REPORT_PROBLEM opens the problem report. A message
 * without an action is only read. An activity started with a message in its extras (a push message's data:
 * "title", "text", "action", "actionRedirect", "url", all strings) shows it in a dialog whose button follows it.
 */
object MessageRouter {

    val instance: MessageRouter get() = this

    fun route(activity: Activity, message: InboxMessage, fragment: Fragment) {
        if (message.action != true) return
        when (message.actionRedirect) {
            ScreenName.WEB.code -> activity.startActivity(Intent(activity, BrowserActivity::class.java)
                .putExtra("title", message.title ?: "").putExtra("url", message.url))
            ScreenName.URI.code -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.url)))
            ScreenName.POPUP.code -> {
                AppPreferences(activity, "renvavex_pref").savePopUp(Popup(urlRedirect = "", url = message.url))
                PopupDialog().show((activity as FragmentActivity).supportFragmentManager, "popup")
            }
            ScreenName.VIDEO.code -> activity.startActivity(Intent(activity, VideoActivity::class.java)
                .putExtra("name_video", message.url))
            ScreenName.REPORT_PROBLEM.code -> activity.startActivity(Intent(activity, ProblemsActivity::class.java))
        }
    }

    fun open(activity: Activity, message: InboxMessage, fragment: Fragment) = route(activity, message, fragment)

    /** Blocked: the activity carries no message to show. */
    fun isBlocked(activity: Activity): Boolean = activity.intent?.getStringExtra("text").isNullOrEmpty()

    fun createDialog(activity: Activity): g.a {
        val message = InboxMessage(
            action = activity.intent.getStringExtra("action").toBoolean(),
            actionRedirect = activity.intent.getStringExtra("actionRedirect"),
            url = activity.intent.getStringExtra("url"),
            title = activity.intent.getStringExtra("title"),
            message = activity.intent.getStringExtra("text"))
        val builder = g.a(activity)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = ContextCompat.getDrawable(activity, R.drawable.ic_alert_message)
        builder.b = message.title
        builder.k = Html.fromHtml(message.message)
        builder.l = activity.getString(R.string.ok)
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a, R.color.greyish_brown)
        builder.t = g.f { shownDialog, _ ->
            shownDialog.dismiss()
            route(activity, message, Fragment())
        }
        return builder
    }

    /** Fills a station card: distance, name and address, and the favourite mark. */
    fun bindStation(context: Context, view: View, station: BikeStation) {
        view.findViewById<TextView>(R.id.text_view_distance).text = station.distance
        view.findViewById<TextView>(R.id.text_view_station_address).text =
            listOfNotNull(station.name, station.address).filter { it.isNotEmpty() }.joinToString("\n")
        view.findViewById<MaterialCheckBox>(R.id.btn_favorite).isChecked = station.isFavoriteStation == true
    }

    object DeviceIdProvider {
        fun getDeviceId(context: Context) = app.forms.DeviceIdProvider.getDeviceId(context)

        /** The texts the server gave for a screen entry (ws4's screen languages), or null. */
        fun createJourneyAction(preferences: AppPreferences, screen: ScreenName): JourneyActionMenu? =
            preferences.getScreenLanguages()?.firstOrNull { it.name == screen.name }
    }
}
