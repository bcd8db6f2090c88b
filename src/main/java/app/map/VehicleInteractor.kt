/*
 * Implements MapDataSource with two signed network requests and one synchronous step that builds a
 * vehicle list. fetchPlaces and fetchRoutes each prepare a default alert ErrorMessage, build
 * parameters starting from "ws14" or "ws15", add a checksum, and run the Retrofit call on the io
 * scheduler, delivering on the main thread to FinishObserver or ReleaseObserver. dispatchUpdate
 * casts the listener to VehiclePresenter to hand it the vehicles.
 */
package app.map

import android.annotation.SuppressLint
import android.content.Context
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.model.Ticket
import app.model.Vehicle
import app.parking.model.VehicleType
import app.prefs.AppPreferences
import app.vehicle.api.JourneyDetailsQuery
import app.vehicle.api.JourneyQuery
import app.vehicle.api.RequestApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import network.client.RetrofitProvider as RetrofitApi

class VehicleInteractor : MapDataSource {
    override fun fetchPlaces(context: Context, request: JourneyQuery, listener: MapDataSource.Callback): Disposable {
        // The Ref lets FinishObserver read and change the same default that onError and a missing
        // error object fall back to.
        val result = Ref.ObjectRef<ErrorMessage>()
        result.element = ErrorMessage()
        result.element.message = ApiError()
        result.element.message!!.userTitle = "Alerta"
        result.element.message!!.userMessage = "Por favor, tente novamente!"
        val requestApi = RetrofitApi(context).retrofit.create(RequestApi::class.java)
        val params = x.b.a.a.a.p("ws14")
        params.putAll(request.map)
        // The checksum is computed over the query built from the map at this point, after the
        // request fields are merged and before the checksum is added. Any field added after this
        // line falls outside the signature.
        val signature = Utility.getCheckSumString(Utility.getQuery(params))
        params["checksum"] = signature
        // subscribeWith returns the observer itself, and as a DisposableObserver it is the
        // Disposable handed back.
        return requestApi.queryJourneyDetails(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(FinishObserver(listener, result))
    }

    override fun fetchRoutes(context: Context, request: JourneyDetailsQuery, listener: MapDataSource.Callback): Disposable {
        val result = ErrorMessage()
        result.message = ApiError()
        result.message!!.userTitle = "Alerta"
        result.message!!.userMessage = "Por favor, tente novamente!"
        val requestApi = RetrofitApi(context).retrofit.create(RequestApi::class.java)
        val params = x.b.a.a.a.p("ws15")
        params.putAll(request.map)
        val signature = Utility.getCheckSumString(Utility.getQuery(params))
        params["checksum"] = signature
        return requestApi.queryPlate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ReleaseObserver(listener, result))
    }

    @SuppressLint("CheckResult")
    override fun dispatchUpdate(
            context: Context,
            tickets: ArrayList<Ticket>,
            appPreferenceHelper: AppPreferences,
            vehicleEnum: VehicleType,
            listener: MapDataSource.Callback
    ) {
        // This is the list from preferences itself; the default branch appends to it before
        // showing it.
        val userVehicles = appPreferenceHelper.vehicleList
        val vehicles = arrayListOf<Vehicle>()
        val vehicle_ = Ref.ObjectRef<Vehicle>()
        vehicle_.element = Vehicle()
        // STATION shows nothing. BIKE shows the saved bikes or one placeholder. Every other type
        // shows the saved vehicles, with a registered "C" placeholder added in some cases.
        when (vehicleEnum) {
            VehicleType.STATION -> {
            }
            VehicleType.BIKE    -> {
                vehicles.addAll(userVehicles.filter { it.type == "B" })
                // With no saved bike, one placeholder is shown. It is marked registered when there
                // are no tickets, or marked ticket with licensePlate taken from the first ticket's
                // type.
                if (vehicles.size > 0) {
                    (listener as VehiclePresenter).showVehicles(vehicles, vehicleEnum)
                } else {
                    if (tickets.isEmpty()) {
                        vehicle_.element.registered = true
                    } else if (!tickets.isEmpty()) {
                        vehicle_.element.ticket = true
                        // Only the first ticket is used for the placeholder vehicle
                        tickets.toObservable().firstElement().subscribe(TicketIdConsumer<Ticket>(vehicle_))
                    } else if (!tickets.isEmpty()) {
                        if (userVehicles.isEmpty()) {
                        }
                    }
                    // toObservable over an in-memory list with no scheduler emits while subscribe
                    // runs, so licensePlate is already set here.
                    vehicles.add(vehicle_.element)
                    (listener as VehiclePresenter).showVehicles(vehicles, vehicleEnum)
                }
            }
            else                -> {
                // Example: an empty list becomes one registered "C" vehicle. A non-empty list gets
                // the same placeholder appended, unless the user exists with userType 2, in which
                // case it is shown unchanged.
                if (userVehicles.isEmpty()) {
                    vehicle_.element.type = "C"
                    vehicle_.element.registered = true
                    userVehicles.add(vehicle_.element)
                } else if (!userVehicles.isEmpty()) {
                    val user = appPreferenceHelper.user
                    if (user == null
                            || user.userType == null
                            || user.userType != 2) {
                        if (userVehicles.size > 0) {
                            vehicle_.element = Vehicle()
                            vehicle_.element.type = "C"
                            vehicle_.element.registered = true
                            userVehicles.add(vehicle_.element)
                        }
                    }
                }
                (listener as VehiclePresenter).showVehicles(userVehicles, vehicleEnum)
            }
        }
    }

}
