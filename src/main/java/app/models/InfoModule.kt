package app.models

import app.info.InfoInteractorImpl
import app.info.InfoPresenter
import app.info.InfoPresenterImpl

/**
 * Provides the presenter that requests the app's info; each call returns a new instance.
 */
class InfoModule {
    fun provideSessionRepository(): InfoPresenter = InfoPresenterImpl(InfoInteractorImpl())
}
