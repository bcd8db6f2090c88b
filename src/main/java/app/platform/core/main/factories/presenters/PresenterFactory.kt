package app.platform.core.main.factories.presenters

import app.models.CreditCard
import app.models.Session
import app.ui.helpers.provideLocationRepository
import app.ui.helpers.provideReportRepository

/**
 * The presenter providers of app.ui.helpers under the names TurnCardActivity calls
 */
object PresenterFactory {
    fun provideCreditCardPresenter(creditCard: CreditCard) = provideLocationRepository(creditCard)
    fun provideSessionPresenter(session: Session) = provideReportRepository(session)
}
