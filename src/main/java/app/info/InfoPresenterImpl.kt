/*
 * Drives the info screen. requestInfo shows loading and starts the interactor call with this
 * presenter as the listener. The callbacks hide loading and show either the result or the error.
 * Each request is added to disposables, so reset cancels any that are pending.
 */
package app.info

import android.content.Context
import app.api.model.InfoResponseHolder
import app.maps.listener.TicketListener
import app.model.ErrorMessage
import app.network.request.AppSessionRequest
import io.reactivex.disposables.CompositeDisposable

class InfoPresenterImpl : InfoPresenter, TicketListener {



    private val disposables = CompositeDisposable()
    private lateinit var view: InfoView
    private lateinit var context: Context
    private lateinit var infoInteractor: InfoInteractor

    /**
     * Leaves infoInteractor unset, so requestInfo throws unless the other constructor was used.
     */
    constructor()

    constructor(infoInteractor: InfoInteractor) {
        this.infoInteractor = infoInteractor
    }


    /**
     * Stores the context that requestInfo passes on. This and onSuccess must both run before
     * requestInfo, because both fields are lateinit.
     */
    override fun onError(context: Context) { this.context = context }

    override fun reset() {
        disposables.clear()
    }

    override fun onSuccess(view: InfoView) {
        this.view = view
    }

    override fun onError(strError: ErrorMessage) {
        view.showLoading(false)
        view.showError(strError)
    }

    override fun onDataChanged(response: Any) {
        view.showLoading(false)
        view.showInfo(response as InfoResponseHolder)
    }


    override fun requestInfo(infoRequest: AppSessionRequest) {
        view.showLoading(true)
        disposables.add(infoInteractor.fetchInfo(context, infoRequest, this))
    }



}
