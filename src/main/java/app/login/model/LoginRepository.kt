/*
 * Builds and sends six account requests, each in the same order: make a default alert
 * ErrorMessage, create the AccountApi client, fill a parameter map with an operation code and the
 * request's fields, sign it with a checksum, then subscribe a task-specific callback. The network
 * call runs on the IO scheduler and results arrive on the Android main thread. There, the callback
 * turns each reply or failure into onSuccess or onError on the TaskListener. Each method returns
 * its callback as the Disposable, so the caller can dispose it to stop delivery.
 */
package app.login.model

import android.content.Context
import app.model.ApiError
import app.model.ErrorMessage
import network.client.RetrofitProvider
import app.network.payload.AccountApi
import app.network.payload.LoginRequest
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UpdateUserRequest
import app.network.payload.UserRegistrationRequest
import app.network.payload.ValidateEmailRequest
import app.network.payload.ValidateSMSRequest
import app.forms.RequestUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Each method creates its own ErrorMessage, so a callback that rewrites its message on failure
 * changes only that task's default.
 */
class LoginRepository : LoginTaskFactory {
    override fun createAccountTask(context: Context,
                                   login: ValidateSMSRequest,
                                   listener: LoginTaskFactory.TaskListener): Disposable {
        // Fallback error handed to the callback; ValidateLoginCallback reports it only when the
        // call itself fails.
        val error = ErrorMessage()
        error.message = ApiError()
        error.message.userTitle = "Alerta"
        error.message.userMessage = "Por favor, tente novamente!"

        // A new RetrofitProvider and API proxy are built on every call; nothing is reused between
        // tasks.
        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        // The operation code goes in before putAll, so if the request map has a key that addEntry
        // also set, the request's value wins.
        RequestUtils.addEntry(params, "ws18")
        params.putAll(login.map)
        // The checksum is computed over every parameter before the checksum key is added, so it
        // never covers itself; anything put into the map after this line is sent but not signed.
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        // subscribeOn runs the request on the IO pool and observeOn delivers onNext and onError on
        // the main thread, so the listener may update views.
        val subject = api.postLookupRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val callback = ValidateLoginCallback(listener, error)
        // Subscribing starts the request at once; the returned callback is the handle that cancels
        // it.
        subject.subscribe(callback)
        return callback
    }

    override fun createPasswordTask(context: Context,
                                    login: UserRegistrationRequest,
                                    listener: LoginTaskFactory.TaskListener): Disposable {
        val callbackError = ErrorMessage()
        callbackError.message = ApiError()
        callbackError.message.userTitle = "Alerta"
        callbackError.message.userMessage = "Por favor, tente novamente!"

        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        RequestUtils.addEntry(params, "ws12")
        params.putAll(login.values)
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        // Same update endpoint as createRegistrationTask, but AddUserCallback also checks the
        // reply's errorCode.
        val subject = api.postUpdateRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Only this task and createSettingsTask pass the Context, which their callbacks use to
        // load the internet-error string resource.
        val callback = AddUserCallback(listener, callbackError, context)
        subject.subscribe(callback)
        return callback
    }

    override fun createSessionTask(context: Context,
                                   login: UpdateProfilePictureRequest,
                                   listener: LoginTaskFactory.TaskListener): Disposable {
        val error = ErrorMessage()
        error.message = ApiError()
        error.message.userTitle = "Alerta"
        error.message.userMessage = "Por favor, tente novamente!"

        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        RequestUtils.addEntry(params, "ws19")
        params.putAll(login.map)
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        // The only task using postAccountRequest; its callback judges success by the error's
        // isError flag alone.
        val subject = api.postAccountRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val callback = UpdateProfileCallback(listener, error)
        subject.subscribe(callback)
        return callback
    }

    override fun createRegistrationTask(context: Context,
                                        login: ValidateEmailRequest,
                                        listener: LoginTaskFactory.TaskListener): Disposable {
        val error = ErrorMessage()
        error.message = ApiError()
        error.message.userTitle = "Alerta"
        error.message.userMessage = "Por favor, tente novamente!"

        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        RequestUtils.addEntry(params, "ws17")
        params.putAll(login.map)
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        val subject = api.postUpdateRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val callback = ValidateCodeCallback(listener, error)
        subject.subscribe(callback)
        return callback
    }

    override fun createSettingsTask(context: Context,
                                    login: LoginRequest,
                                    listener: LoginTaskFactory.TaskListener): Disposable {
        val callbackError = ErrorMessage()
        callbackError.message = ApiError()
        callbackError.message.userTitle = "Alerta"
        callbackError.message.userMessage = "Por favor, tente novamente!"

        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        RequestUtils.addEntry(params, "ws1")
        params.putAll(login.values)
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        // Login goes through postUserRequest; UserObserverCallback calls onSuccess only when
        // errorCode is 200 and isError is false.
        val subject = api.postUserRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val callback = UserObserverCallback(listener, callbackError, context)
        subject.subscribe(callback)
        return callback
    }

    override fun createRecoveryTask(context: Context,
                                     login: UpdateUserRequest,
                                     listener: LoginTaskFactory.TaskListener): Disposable {
        val callbackError = ErrorMessage()
        callbackError.message = ApiError()
        callbackError.message.userTitle = "Alerta"
        callbackError.message.userMessage = "Por favor, tente novamente!"

        val api = RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params = HashMap<String, String>()
        RequestUtils.addEntry(params, "ws16")
        params.putAll(login.map)
        val checksum = RequestUtils.checksumOf(RequestUtils.buildQuery(params))
        params["checksum"] = checksum
        // Differs from createAccountTask only in the operation code, the request type and the
        // callback.
        val subject = api.postLookupRequest(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val callback = UpdateUserCallback(listener, callbackError)
        subject.subscribe(callback)
        return callback
    }
}
