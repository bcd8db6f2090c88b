/*
 * Runs the vehicle delete and add calls through RequestApi. Each call starts a parameter map from
 * x.b.a.a.a.p, merges in the query's map, adds a checksum over the resulting query string,
 * subscribes an observer and returns that observer. The observers turn a response or a thrown
 * error into Listener.onSuccess or Listener.onError. Thrown failures are titled "Alerta", and the
 * listed exception types get the internet-error string.
 */
package app.vehicle.list

import android.content.Context
import android.util.Log
import app.api.model.VehicleResponseHolder
import app.forms.RequestUtils as Utility
import app.model.ErrorMessage
import app.vehicle.api.PlateQuery
import app.vehicle.api.RequestApi
import app.vehicle.api.VehicleDetailsQuery
import br.com.renvavex.mobfacil.R
import network.client.RetrofitProvider as RetrofitApi
import java.net.SocketTimeoutException
import org.json.JSONException

class VehicleInteractorImpl : VehicleInteractor {

    override fun deleteVehicle(context: Context,
            deleteCardRequest: PlateQuery, listener: VehicleInteractor.Listener): z.a.k.b {
        // The let block's last expression, the observer, is what the method returns.
        return RetrofitApi(context).getRetrofit().create(RequestApi::class.java).let {
            val detailsParameters = x.b.a.a.a.p("ws6")
            // Query entries overwrite any same-named keys from the base map.
            detailsParameters.putAll(deleteCardRequest.map)

            // The checksum covers every entry present at this point, so it must follow putAll and
            // is stored last, outside its own input.
            val checksum = Utility.getCheckSumString(Utility.getQuery(detailsParameters))
            detailsParameters["checksum"] = checksum
            val observable = it
                .queryJourney(detailsParameters)
                .subscribeOn(z.a.r.a.b)
                .observeOn(z.a.j.a.a.a())
            val observer = DeleteVehicleObserver(listener, context)
            observable.subscribe(observer)
            observer
        }
    }

    class DeleteVehicleObserver(private val listener: VehicleInteractor.Listener, private val context: Context) : z.a.o.a<VehicleResponseHolder>() {
        override fun onNext(response: VehicleResponseHolder) {
            // A response without an error block falls back to a new ErrorMessage, whose isError
            // flag then picks the branch.
            val strError = response.response?.error ?: ErrorMessage()
            if (strError.isError) {
                listener.onError(strError)
            } else {
                listener.onSuccess(response)
            }
        }

        override fun onError(expection: Throwable) {
            Log.d("LoginModel", "Error $expection")
            // A new ErrorMessage is built for each failure; its user message is replaced only for
            // the listed exception types.
            val errorMessage = ErrorMessage()
            val message = errorMessage.message
            message.userTitle = "Alerta"
            when (expection) {
                is RuntimeException,
                is SocketTimeoutException,
                is g0.j,
                is IllegalStateException,
                is JSONException,
                is x.e.d.v_2 -> {
                    message.userMessage = context.getString(R.string.message_internet_error)
                }
            }

            listener.onError(errorMessage)
        }

        override fun onComplete() {}

    }

    override fun addVehicle(context: Context,
            registerCardRequest: VehicleDetailsQuery, listener: VehicleInteractor.Listener): z.a.k.b {
        // Built once per call and handed to the observer, which sends it on any thrown failure,
        // with the internet message set for the listed types.
        val errorMessage = ErrorMessage()
        errorMessage.message.userTitle = "Alerta"
        errorMessage.message.userMessage = "Por favor, tente novamente!"


       return RetrofitApi(context).getRetrofit().create(RequestApi::class.java).let {
            val detailsParameters = x.b.a.a.a.p("ws5")
            detailsParameters.putAll(registerCardRequest.map)

            val checksum = Utility.getCheckSumString(Utility.getQuery(detailsParameters))
            detailsParameters["checksum"] = checksum
            val observable = it
                .queryVehicleDetails(detailsParameters)
                .subscribeOn(z.a.r.a.b)
                .observeOn(z.a.j.a.a.a())
            val observer = AddVehicleObserver(listener, errorMessage, context)
            observable.subscribe(observer)
            observer
        }
    }

    class AddVehicleObserver(private val listener: VehicleInteractor.Listener,
        private val errorMessage: ErrorMessage,
        private val context: Context) : z.a.o.a<VehicleResponseHolder>() {

        override fun onNext(response: VehicleResponseHolder) {
            // Only a 200 code may carry a successful result
            when(response.response?.error?.message?.errorCode) {
                // For example, code 200 with isError false reaches onSuccess; 200 with isError
                // true, or code 404, reaches onError.
                200 -> {
                    if (response.response?.error!!.isError) {
                        listener.onError(response.response?.error!!)
                    } else {
                        listener.onSuccess(response)
                    }
                }
                else -> {
                    (response.response?.error?.apply {
                        listener.onError(this)
                    })
                }
            }
        }

        override fun onError(expection: Throwable) {
            Log.d("LoginModel", "Error $expection")

            // This mutates the shared errorMessage, so unlisted exception types still send the
            // preset userMessage.
            when (expection) {
                is RuntimeException,
                is SocketTimeoutException,
                is g0.j,
                is IllegalStateException,
                is JSONException,
                is x.e.d.v_2 -> {
                    errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }

            listener.onError(errorMessage)
        }

        override fun onComplete() {}
    }
}
