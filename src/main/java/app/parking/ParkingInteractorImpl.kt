/*
 * The request is sent through Retrofit on an IO thread, and the result is delivered on the main
 * thread to a ParkingBuyObserver built with the caller's callback. The returned Disposable lets
 * the caller cancel the call, for example by adding it to a CompositeDisposable that is later
 * cleared.
 */
package app.parking

import android.content.Context
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import gateway.request.RequestApi
import gateway.request.VehicleRequestParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider

/**
 * Sends ConfirmBuyZaeActivity's parking activation (ws48); the BuyResponse or the error reaches
 * the callback as in ParkingRemoteInteractor.activateProduct.
 */
class ParkingInteractorImpl {

    fun registerRequest(context: Context, request: VehicleRequestParams, callback: ProductCallback): Disposable {
        // This ErrorMessage is built before the call and handed to the observer together with the
        // callback.
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }
        val params = ParcelUtils.createParamMap("ws48")
        // The request's params are added after the base map, so a key present in both takes the
        // request's value.
        params.putAll(request.params)
        // The checksum covers every other entry, so it is put last.
        params["checksum"] = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        return RetrofitProvider(context).getRetrofit().create(RequestApi::class.java)
            .getRequest(params)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(ParkingRemoteInteractor.ParkingBuyObserver(callback, errorMessage, context))
    }
}
