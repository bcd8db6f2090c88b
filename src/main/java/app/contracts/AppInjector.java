/*
 * Names the instances the built component supplies and wires them into four screens by hand. The
 * component implements the ten abstract providers; two more providers are defaults that construct
 * their presenters here. Every other accessor delegates to one of these providers, and the
 * screen-style names return the component itself. The inject methods only call providers or
 * constructors, so each screen receives whatever each provider returns at that moment.
 */
package app.contracts;

import app.api.stations.BikeStationFragment;
import app.api.stations.BikeStationPresenterImpl;
import app.api.stations.StationPresenter;
import app.history.ui.HistoryPresenter;
import app.irregularity.IrregularityInteractorImpl;
import app.irregularity.IrregularityPresenterImpl;
import app.login.BoletoInteractorImpl;
import app.login.BoletoPresenter;
import app.login.BoletoPresenterImpl;
import app.login.LoginPresenter;
import app.login.model.LoginPresenterImpl;
import app.openrate.RatePresenterImpl;
import app.openrate.RequestPresenter;
import app.parking.ParkingPresenterImpl;
import app.parking.ParkingPresenterImpl2;
import app.parking.ParkingRemoteInteractor;
import app.payment.PaymentPresenter;
import app.prefs.AppPreferences;
import app.session.SessionPresenter;
import app.session.SessionPresenterImpl;
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity;
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmNewBuyZaeActivity;
import br.com.renvavex.plataformamobc.ui.activities.createaccount.CreateAccountActivity;
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityActivity;
import br.com.renvavex.plataformamobc.ui.helpers.UiHelper;
import creditcard.presenter.CreditCardPresenterImpl;

/**
 * What the built component hands out. Each provided type has one provider; the other names the
 * screens use for it return that provider's result, a new instance on every call.
 */
public interface AppInjector extends Displayable
{
    ParkingPresenterImpl provideTaskRunner();

    AppPreferences providePreferences();

    BikeStationPresenterImpl provideCache();

    CreditCardPresenterImpl provideEventBus();

    LoginPresenter provideRouter();

    PaymentPresenter provideLogger();

    HistoryPresenter provideAnalytics();

    LoginPresenterImpl provideLocation();

    RatePresenterImpl provideClock();

    RequestPresenter provideTimer();

    /**
     * A new SessionPresenterImpl on each call, so every screen and every inject call gets its own
     * instance.
     */
    default SessionPresenter provideReportRepository()
    {
        return new SessionPresenterImpl();
    }

    /**
     * The interactor is built together with the presenter, so two screens injected in turn never
     * share a BoletoInteractorImpl.
     */
    default BoletoPresenter provideSessionRepository()
    {
        return new BoletoPresenterImpl(new BoletoInteractorImpl());
    }

    /**
     * These eight accessors all return providePreferences(), so whether screens share one
     * AppPreferences depends only on the component's implementation of that method.
     */
    default AppPreferences appPreferences() { return providePreferences(); }
    default AppPreferences getAppPreferences() { return providePreferences(); }
    default AppPreferences appPreferenceHelper() { return providePreferences(); }
    default AppPreferences prefs() { return providePreferences(); }
    default AppPreferences preferences() { return providePreferences(); }
    default AppPreferences preferenceHelper() { return providePreferences(); }
    default AppPreferences providePreferencesHelper() { return providePreferences(); }
    default AppPreferences provideAppPreferences() { return providePreferences(); }

    default SessionPresenter reportRepository() { return provideReportRepository(); }
    default SessionPresenter providePresenterSession() { return provideReportRepository(); }

    /**
     * These are typed as StationPresenter while provideCache returns BikeStationPresenterImpl, so
     * callers of these names see only the interface.
     */
    default StationPresenter stationPresenter() { return provideCache(); }
    default StationPresenter providerBikeStationPresenter() { return provideCache(); }
    default StationPresenter bikeStationPresenter() { return provideCache(); }

    default CreditCardPresenterImpl getCreditCardPresenter() { return provideEventBus(); }
    default CreditCardPresenterImpl creditCardPresenter() { return provideEventBus(); }

    /**
     * Four names for one provider; changing provideAnalytics' return type changes all of them.
     */
    default HistoryPresenter presenter() { return provideAnalytics(); }
    default HistoryPresenter provideHistoryManager() { return provideAnalytics(); }
    default HistoryPresenter provideUserRepository() { return provideAnalytics(); }
    default HistoryPresenter historyPresenter() { return provideAnalytics(); }

    default RequestPresenter requestPresenter() { return provideTimer(); }

    default RatePresenterImpl ratePresenter() { return provideClock(); }
    default RatePresenterImpl getRatePresenter() { return provideClock(); }

    default PaymentPresenter paymentPresenter() { return provideLogger(); }
    default PaymentPresenter provideSettingsRepository() { return provideLogger(); }

    /**
     * All four hand out provideRouter's LoginPresenter, the same provider the inject methods use
     * for their debit presenter.
     */
    default LoginPresenter debitoPresenter() { return provideRouter(); }
    default LoginPresenter provideDebitoPresenter() { return provideRouter(); }
    default LoginPresenter loginPresenter() { return provideRouter(); }
    default LoginPresenter provideNotificationRepository() { return provideRouter(); }

    default LoginPresenterImpl provideAuthPresenter() { return provideLocation(); }
    default LoginPresenterImpl getLoginRepository() { return provideLocation(); }

    /*
     * The component itself, under the names through which screens reach its provide methods
     * (report.provideReportRepository(), settings.provideSettingsRepository(), ...).
     */
    default AppInjector getReport() { return this; }
    default AppInjector getSession() { return this; }
    default AppInjector getLoginPresenter() { return this; }
    default AppInjector getNotifications() { return this; }
    default AppInjector getSettings() { return this; }
    default AppInjector getUserRepository() { return this; }
    default AppInjector reportApi() { return this; }
    default AppInjector userApi() { return this; }

    /**
     * The fragment has no injected members.
     */
    default void inject(BikeStationFragment target)
    {
    }

    /*
     * Members injection by hand: the @Inject fields get the providers' instances; where an @Inject
     * method sets a field, only the method is called, with the concrete presenter it takes.
     */
    default void inject(ConfirmBuyZaeActivity target)
    {
        // The session and boleto presenters come from the default providers, so they are built
        // here rather than by the component.
        target.setPresenter(provideTaskRunner());
        target.setPresenterSession(provideReportRepository());
        target.setAppPreferenceHelper(providePreferences());
        target.setDebitPresenter(provideRouter());
        target.setBoletoPresenter(provideSessionRepository());
        target.setRatePresenter(provideClock());
    }

    default void inject(ConfirmNewBuyZaeActivity target)
    {
        target.setBoletoPresenter(provideSessionRepository());
        target.setPresenterSession(provideReportRepository());
        target.setAppPreferenceHelper(providePreferences());
        // The task-runner, rate and debit presenters go through this screen's inject methods
        // instead of setters.
        target.injectPresenter(provideTaskRunner());
        target.injectRatePresenter(provideClock());
        // ParkingPresenterImpl2 has no provider, so every inject call constructs it here with its
        // own ParkingRemoteInteractor; any change to how it is built belongs in this line.
        target.injectParkingPresenter(new ParkingPresenterImpl2(new ParkingRemoteInteractor()));
        target.injectDebitPresenter(provideRouter());
    }

    default void inject(CreateAccountActivity target)
    {
        // UiHelper has no provider either and is built anew here.
        target.setUiHelper(new UiHelper());
        target.setAppPreferenceHelper(providePreferences());
        target.injectPresenter(provideLocation());
    }

    default void inject(IrregularityActivity target)
    {
        target.setAppPreferenceHelper(providePreferences());
        target.injectGeneralPaymentPresenter(provideLogger());
        // The irregularity presenter and its interactor have no provider; each inject call creates
        // a fresh pair.
        target.injectIrregularityPresenter(new IrregularityPresenterImpl(new IrregularityInteractorImpl()));
        target.injectDebitPresenter(provideRouter());
    }
}
