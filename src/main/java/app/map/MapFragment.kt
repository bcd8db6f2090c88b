package app.map

import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import app.model.BikeStation
import app.model.ErrorMessage
import app.model.Ticket
import app.model.Vehicle
import app.parking.Utility
import app.parking.model.PointType
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bike.BikeStationActivity
import br.com.renvavex.plataformamobc.ui.activities.buycredits.BuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.status.StatusBlockActivity
import gateway.session.CallbackParams

class MapFragment {

    /**
     * One callback class serves several observers: type picks the branch, and any type other than
     * 0 or 1 throws.
     */
    class ObserverCallback<T>(val type: Int, val owner: MapFragment) : w.o.t<Any> {

        override fun a(t: Any?) {
            when (type) {
                0 -> {
                    owner.loadVehicles()
                    owner.loadVehicles2()
                }
                1 -> {
                    // A Vehicle becomes the origin stop; anything else, null included, must be a
                    // Ticket or the cast throws.
                    if (t is Vehicle) {
                        owner.originStop = t
                    } else {
                        owner.infoWindowAdapter = t as Ticket
                    }

                    // If the presenter cannot locate the item, the pager and currentPage stay
                    // unchanged.
                    val position = try {
                        owner.presenter.positionOf(t)
                    } catch (e: Exception) {
                        return
                    }
                    try {
                        owner.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem = position
                    } catch (e: Exception) {
                        return
                    }
                    // currentPage is set only after the pager accepted the position, so the two
                    // stay in step.
                    try {
                        owner.currentPage = position
                    } catch (e: Exception) {
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    class SelectVehicleRunnable(val reqList: ArrayList<BikeStation>, val station: BikeStation, val owner: MapFragment) : Runnable {

        override fun run() {
            Log.d("Handler", "Running Handler")
            // position stays -1 when no station in reqList shares the stationId; the loop stops at
            // the first match.
            var position: Int = -1
            val iterator = reqList.iterator()
            var index = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.stationId == station.stationId) {
                    position = index
                    break
                }
                index++
            }
            
            owner.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem = position
        }
    }

    class TravelModeClickListener(val type: Int, val owner: MapFragment) : View.OnClickListener {

        override fun onClick(view: View?) {

            // type selects the action; values outside 0 to 4 throw.
            when (type) {
                0 -> owner.requestDirections(Utility.TRAVEL_MODE_WALKING)
                1 -> owner.requestRoute(x.c.a.a.a_2.WALKING)
                2 -> {
                    // The result returns under bikeStationRequestCode; the fade pair replaces the
                    // default activity transition.
                    owner.startActivityForResult(Intent(owner.requireContext(), BikeStationActivity::class.java), owner.bikeStationRequestCode)
                    owner.activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                3 -> owner.launchActivity(BuyCreditsActivity::class.java)
                4 -> {
                    // Moves the camera back to the current position and redraws it
                    owner.googleMap?.let { map ->
                        owner.currentPosition?.let { map.b(x.e.a.c.c.a.K(it, owner.zoomLevel)) }
                    }
                    // isMapMoved is cleared even when no map or current position is available.
                    owner.isMapMoved = false
                    owner.googleMap?.let { map ->
                        owner.currentPosition?.let { MapOverlayHelper.showCurrentPosition(map, it, owner.zoomLevel) }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    // Draws the markers of one point type on the map; type 6 reloads the KML layer
    class OverlayRunnable(val type: Int, val owner: MapFragment) : Runnable {

        override fun run() {

            // Types 0 to 5 each read one marker group from the stored map plot and pass it with
            // one owner collection; other values throw.
            when (type) {
                0 -> {
                    // A missing plot, group or marker list at any level means this branch draws
                    // nothing.
                    val markers = owner.preferences.getMapPlot()?.plot?.bike?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.BIKE, markers, owner.pendingReturns)
                        }
                    }
                }
                1 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.pos?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.POS, markers, owner.busyStations)
                        }
                    }
                }
                2 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.station?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.STATIONS, markers, owner.damagedStations)
                        }
                    }
                }
                3 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.sensor?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.SENSOR, markers, owner.pendingReserves)
                        }
                    }
                }
                4 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.agent?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.AGENTE, markers, owner.availableStations)
                        }
                    }
                }
                5 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.meters?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.PARQUIMETRO, markers, owner.markers)
                        }
                    }
                }
                6 -> owner.loadKmlLayer(owner.activeFilter)
                else -> throw NullPointerException()
            }

        }
    }

    class DialogClickListener(val type: Int, val owner: MapFragment) : DialogInterface.OnClickListener {


        override fun onClick(dialog: DialogInterface, which: Int) {

            // type 0 acts like HideProgressClickListener, while 1 and 2 do more than dismiss;
            // other values throw.
            when (type) {
                0 -> {
                    dialog.dismiss()
                    owner.progressBar?.visibility = View.GONE
                }
                1 -> {
                    // The prediction request is sent before the dialog is dismissed.
                    owner.requestStationPrediction(owner.selectedStation2?.stationId.toString())
                    dialog.dismiss()
                }
                2 -> {
                    dialog.dismiss()

                    // The status block screen opens only when the feature config exists and
                    // showScreen is set; otherwise the confirm-buy screen opens.
                    val buyPopupScreen = owner.preferences.getConfiguration().features?.buyPopupScreen
                    if (buyPopupScreen != null && buyPopupScreen.showScreen)
                        owner.launchActivity(StatusBlockActivity::class.java)
                    else
                        owner.launchActivity(ConfirmBuyActivity::class.java)
                }
                else -> throw NullPointerException()
            }
        }
    }

    class ConnectionDismissListener(val error: ErrorMessage, val owner: MapFragment) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface?) {
            // Without a callback in the error content, dismissing does nothing.
            error.content.callBack?.let {

                // A user without globalId leaves the owner's previous globalId in place, and that
                // value goes into the params.
                owner.appPreferenceHelper.getUser()?.globalId?.let { globalId ->
                    owner.globalId = globalId
                }

                val params = CallbackParams(it,
                        owner.globalId
                )

                // The vehicle is requested again only while a network is connected; errors here
                // are logged, not rethrown.
                try {
                    val cm = owner.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetworkInfo = cm.activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        owner.presenterGarnoRo.requestGarnoRo(params)
                    }
                } catch (e: Exception) {
                    Log.e("Plataforma", "Error: ", e)
                }
            }
        }

    }

    /**
     * Holds the ProgressBar itself, so a null bar only dismisses the dialog.
     */
    class HideProgressClickListener(val progressBar: ProgressBar?) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            progressBar?.visibility = View.GONE
        }

    }

    // Callback that intentionally does nothing
    object EmptyListener : x.a.a.g.f {
        override fun a(dialog: x.a.a.g, which: x.a.a.b) {
        }
    }

    /**
     * Stateless, so one shared object serves every dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
           dialog.dismiss()
        }
    }
}
