/*
 * Assembles the app's dependency graph by hand: Builder collects module instances, fills each
 * unset one except AppModule (which it requires) with a default, and passes them all into the
 * AppComponent constructor, then attaches presenterModule separately. The component hands out
 * those same module instances through public fields and alias getters. Each provide method builds
 * a new interactor, repository or service and a presenter around it on every call, with nothing
 * cached. providePreferences is the only provide method that reads a module, taking its Context
 * from appModule. create wires the standard AppModule from the application instance and leaves
 * every other module to the Builder's defaults.
 */
package app.contracts;

import android.content.Context;

import app.api.stations.BikeStationPresenterImpl;
import app.api.stations.StationRequestsImpl;
import app.history.ui.HistoryInteractorImpl;
import app.history.ui.HistoryPresenter;
import app.login.DebitoInteractorImpl;
import app.login.LoginPresenter;
import app.login.model.LoginPresenterImpl;
import app.login.model.LoginRepository;
import app.main.shared.core.di.module.PresenterModule;
import app.models.AccountModule;
import app.models.AlertModule;
import app.models.AppModule;
import app.models.BillingModule;
import app.models.Boleto;
import app.models.CouponModule;
import app.models.CreditCardModule;
import app.models.DriverModule;
import app.models.FareModule;
import app.models.FleetModule;
import app.models.HistoryModule;
import app.models.InfoModule;
import app.models.IrregularityModule;
import app.models.ItineraryModule;
import app.models.LineModule;
import app.models.LoginModule;
import app.models.LoginRepositoryModule;
import app.models.NoticeModule;
import app.models.ParkingModule;
import app.models.PaymentModule;
import app.models.PositionModule;
import app.models.ProfileModule;
import app.models.RateModule;
import app.models.ReportModule;
import app.models.RequestModule;
import app.models.RouteModule;
import app.models.ScheduleModule;
import app.models.SensorModule;
import app.models.SessionModule;
import app.models.SettingModule;
import app.models.StationModule;
import app.models.VehicleModule;
import app.openrate.RateInteractorImpl;
import app.openrate.RatePresenterImpl;
import app.openrate.RequestPresenter;
import app.openrate.TicketService;
import app.parking.ParkingInteractorImpl;
import app.parking.ParkingPresenterImpl;
import app.payment.PaymentInteractorImpl;
import app.payment.PaymentPresenter;
import app.prefs.AppPreferences;
import br.com.renvavex.plataformamobc.PlataformaMobcApplication;
import creditcard.presenter.CreditCardInteractorImpl;
import creditcard.presenter.CreditCardPresenterImpl;

import java.util.Objects;

/**
 * Holds the application's modules and creates the presenters they provide.
 */
public final class AppComponent implements AppInjector
{
    /**
     * The module fields are assigned once in the constructor and never replaced; the alias getters
     * below return these same instances, so screens reading a module through different names share
     * its state.
     */
    public final AccountModule accountModule;
    public final AlertModule alertModule;
    public final RateModule rateModule;
    public final LoginModule loginModule;
    public final PaymentModule paymentModule;
    public final AppModule appModule;
    public final BillingModule billingModule;
    public final CouponModule couponModule;
    public final LoginRepositoryModule loginRepositoryModule;
    public final DriverModule driverModule;
    public final FareModule fareModule;
    public final CreditCardModule creditCardModule;
    public final FleetModule fleetModule;
    public final HistoryModule historyModule;
    public final ParkingModule parkingModule;
    public final ItineraryModule itineraryModule;
    public final LineModule lineModule;
    public final NoticeModule noticeModule;
    public final PositionModule positionModule;
    public final RequestModule requestModule;
    public final StationModule stationModule;
    public final ProfileModule profileModule;
    public final ReportModule reportModule;
    public final RouteModule routeModule;
    public final ScheduleModule scheduleModule;
    public final SensorModule sensorModule;
    public final SessionModule sessionModule;
    public final SettingModule settingModule;
    public final VehicleModule vehicleModule;
    /**
     * Not final and not a constructor parameter: Builder.build assigns it right after
     * construction, so an AppComponent made by calling the constructor directly has it null.
     */
    public PresenterModule presenterModule;

    /**
     * Stores whatever it receives without null checks; defaults are applied only by Builder.build.
     * Every parameter has a distinct type, so reordering these parameters without updating the
     * positional call in build fails to compile instead of silently swapping modules.
     */
    public AppComponent(RequestModule requestModule, CouponModule couponModule, LoginRepositoryModule loginRepositoryModule,
            CreditCardModule creditCardModule, FleetModule fleetModule, FareModule fareModule, HistoryModule historyModule,
            AlertModule alertModule, ParkingModule parkingModule, NoticeModule noticeModule, ReportModule reportModule,
            ItineraryModule itineraryModule, LineModule lineModule, RouteModule routeModule, AppModule appModule,
            PositionModule positionModule, ProfileModule profileModule, LoginModule loginModule, AccountModule accountModule,
            StationModule stationModule, RateModule rateModule, ScheduleModule scheduleModule, PaymentModule paymentModule,
            SettingModule settingModule, DriverModule driverModule, BillingModule billingModule, SensorModule sensorModule,
            SessionModule sessionModule, VehicleModule vehicleModule)
    {
        this.accountModule = accountModule;
        this.alertModule = alertModule;
        this.rateModule = rateModule;
        this.loginModule = loginModule;
        this.paymentModule = paymentModule;
        this.appModule = appModule;
        this.billingModule = billingModule;
        this.couponModule = couponModule;
        this.loginRepositoryModule = loginRepositoryModule;
        this.driverModule = driverModule;
        this.fareModule = fareModule;
        this.creditCardModule = creditCardModule;
        this.fleetModule = fleetModule;
        this.historyModule = historyModule;
        this.parkingModule = parkingModule;
        this.itineraryModule = itineraryModule;
        this.lineModule = lineModule;
        this.noticeModule = noticeModule;
        this.positionModule = positionModule;
        this.requestModule = requestModule;
        this.stationModule = stationModule;
        this.profileModule = profileModule;
        this.reportModule = reportModule;
        this.routeModule = routeModule;
        this.scheduleModule = scheduleModule;
        this.sensorModule = sensorModule;
        this.sessionModule = sessionModule;
        this.settingModule = settingModule;
        this.vehicleModule = vehicleModule;
    }

    /**
     * Starts with every module null; build decides which get defaults.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * The application's own component: PlataformaMobcApplication.onCreate sets instance before it
     * calls this, and the AppModule is built on it.
     */
    public static AppComponent create()
    {
        // Each call builds a new component with new default modules, so two create calls share no
        // module instances.
        return builder().appModule(new AppModule(PlataformaMobcApplication.Companion.getInstance())).build();
    }

    /*
     * The modules under the names the screens read them by; most are passed on to the provide
     * functions of app.ui.helpers.
     */
    public SessionModule getReportRepository() { return sessionModule; }
    /**
     * This getter and the ones on either side of it return the single sessionModule instance; the
     * three CreditCardModule getters likewise share creditCardModule, and the two NoticeModule
     * getters share noticeModule.
     */
    public SessionModule getSessionPresenterProvider() { return sessionModule; }
    public SessionModule getSessionProvider() { return sessionModule; }
    public CreditCardModule getLocationRepository() { return creditCardModule; }
    public CreditCardModule getCreditCardPresenterProvider() { return creditCardModule; }
    public CreditCardModule getCreditCardProvider() { return creditCardModule; }
    public PaymentModule provideUserManager() { return paymentModule; }
    public ItineraryModule scanRepository() { return itineraryModule; }
    public SettingModule repository() { return settingModule; }
    public NoticeModule getLoginPresenterProvider() { return noticeModule; }
    public NoticeModule getAuthRepository() { return noticeModule; }
    public FleetModule getDebitoModule() { return fleetModule; }
    /**
     * These four construct a new object on each call instead of returning a stored module, so two
     * calls never return the same instance and nothing set on one is seen through the next call.
     */
    public Boleto getBoletoModule() { return new Boleto(); }
    public InfoModule getInfoModule() { return new InfoModule(); }
    public InfoModule getModule() { return new InfoModule(); }
    public IrregularityModule getIrregularityModule() { return new IrregularityModule(); }

    /**
     * Like every provide method below, it builds a fresh interactor and presenter on each call;
     * nothing is cached, so callers that need one shared presenter must keep the returned object
     * themselves.
     */
    public final ParkingPresenterImpl provideTaskRunner()
    {
        ParkingInteractorImpl interactor = new ParkingInteractorImpl();
        return new ParkingPresenterImpl(interactor);
    }

    public final AppPreferences providePreferences()
    {
        // Reads the Context that create took from the application instance; a component built with
        // an AppModule holding a null context makes this throw NullPointerException with the
        // message below rather than returning null.
        Context context = appModule.context;
        Objects.requireNonNull(context, "Cannot return null from a non-@Nullable @Provides method");
        // A new AppPreferences is created on every call, always with the same context and the
        // fixed name given here.
        return new AppPreferences(context, "renvavex_pref");
    }

    /**
     * Built on a new StationRequestsImpl rather than an interactor; that requests object belongs
     * to this one presenter.
     */
    public final BikeStationPresenterImpl provideCache()
    {
        StationRequestsImpl requests = new StationRequestsImpl();
        return new BikeStationPresenterImpl(requests);
    }

    public final CreditCardPresenterImpl provideEventBus()
    {
        CreditCardInteractorImpl interactor = new CreditCardInteractorImpl();
        return new CreditCardPresenterImpl(interactor);
    }

    public final LoginPresenter provideRouter()
    {
        DebitoInteractorImpl interactor = new DebitoInteractorImpl();
        // Pairs LoginPresenter with DebitoInteractorImpl, while provideLocation below builds
        // LoginPresenterImpl on a LoginRepository; the two login presenters come from different
        // types.
        return new LoginPresenter(interactor);
    }

    public final PaymentPresenter provideLogger()
    {
        PaymentInteractorImpl interactor = new PaymentInteractorImpl();
        return new PaymentPresenter(interactor);
    }

    public final HistoryPresenter provideAnalytics()
    {
        HistoryInteractorImpl interactor = new HistoryInteractorImpl();
        return new HistoryPresenter(interactor);
    }

    /**
     * Each call gets its own LoginRepository, unlike the modules, which are shared through the
     * component.
     */
    public final LoginPresenterImpl provideLocation()
    {
        LoginRepository repository = new LoginRepository();
        return new LoginPresenterImpl(repository);
    }

    public final RatePresenterImpl provideClock()
    {
        RateInteractorImpl interactor = new RateInteractorImpl();
        return new RatePresenterImpl(interactor);
    }

    public final RequestPresenter provideTimer()
    {
        TicketService service = new TicketService();
        // Built on a new TicketService per call, which no other provide method shares.
        return new RequestPresenter(service);
    }

    /**
     * Mutable holder whose public module fields can be set directly or through the setters; build
     * reads them at call time, so assignments made after one build affect only later builds.
     */
    public static final class Builder
    {
        public SensorModule sensorModule;
        public SessionModule sessionModule;
        public VehicleModule vehicleModule;
        public RequestModule requestModule;
        public CouponModule couponModule;
        public LoginRepositoryModule loginRepositoryModule;
        public CreditCardModule creditCardModule;
        public FleetModule fleetModule;
        public FareModule fareModule;
        public HistoryModule historyModule;
        public AlertModule alertModule;
        public ParkingModule parkingModule;
        public NoticeModule noticeModule;
        public ReportModule reportModule;
        public ItineraryModule itineraryModule;
        public LineModule lineModule;
        public RouteModule routeModule;
        public AppModule appModule;
        public PositionModule positionModule;
        public ProfileModule profileModule;
        public LoginModule loginModule;
        public AccountModule accountModule;
        public StationModule stationModule;
        public RateModule rateModule;
        public ScheduleModule scheduleModule;
        public PaymentModule paymentModule;
        public SettingModule settingModule;
        public DriverModule driverModule;
        public BillingModule billingModule;
        /**
         * Kept apart from the constructor arguments; build attaches it to the component after
         * construction.
         */
        public PresenterModule presenterModule;

        public Builder()
        {
        }

        /**
         * Returns this so calls chain, as in create's builder().appModule(...).build().
         */
        public Builder appModule(AppModule appModule)
        {
            this.appModule = appModule;
            return this;
        }

        /**
         * module, activityModule and setModule all write the same appModule field, so whichever is
         * called last before build wins; getModule reads it back.
         */
        public Builder module(AppModule module) { return appModule(module); }
        public Builder activityModule(AppModule module) { return appModule(module); }
        public AppModule getModule() { return appModule; }
        public void setModule(AppModule module) { appModule = module; }

        /**
         * The only chaining setter for a module other than AppModule; getSession and setSession
         * below read and write the same field.
         */
        public Builder session(SessionModule session)
        {
            sessionModule = session;
            return this;
        }

        public SessionModule getSession() { return sessionModule; }
        public void setSession(SessionModule session) { sessionModule = session; }

        /**
         * Creates the missing modules with their defaults; the AppModule has none and must be set beforehand.
         */
        public AppComponent build()
        {
            // Each default is created only when the field is still null and is stored back into
            // the Builder, so a second build call on the same Builder passes the very same module
            // instances to the second component.
            if (requestModule == null) {
                requestModule = new RequestModule();
            }
            if (couponModule == null) {
                couponModule = new CouponModule();
            }
            if (loginRepositoryModule == null) {
                loginRepositoryModule = new LoginRepositoryModule();
            }
            if (creditCardModule == null) {
                creditCardModule = new CreditCardModule();
            }
            if (fleetModule == null) {
                fleetModule = new FleetModule();
            }
            if (fareModule == null) {
                fareModule = new FareModule();
            }
            if (historyModule == null) {
                historyModule = new HistoryModule();
            }
            if (alertModule == null) {
                alertModule = new AlertModule();
            }
            if (parkingModule == null) {
                parkingModule = new ParkingModule();
            }
            if (noticeModule == null) {
                noticeModule = new NoticeModule();
            }
            if (reportModule == null) {
                reportModule = new ReportModule();
            }
            if (itineraryModule == null) {
                itineraryModule = new ItineraryModule();
            }
            if (lineModule == null) {
                lineModule = new LineModule();
            }
            if (routeModule == null) {
                routeModule = new RouteModule();
            }
            // The AppModule check comes after some defaults are already stored; when it throws,
            // those defaults stay on the Builder and are reused if build is retried after
            // appModule is set.
            AppModule module = appModule;
            if (module == null) {
                // The message carries the fully qualified AppModule name, so the failure names the
                // missing module directly.
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (positionModule == null) {
                positionModule = new PositionModule();
            }
            if (profileModule == null) {
                profileModule = new ProfileModule();
            }
            if (loginModule == null) {
                loginModule = new LoginModule();
            }
            if (accountModule == null) {
                accountModule = new AccountModule();
            }
            if (stationModule == null) {
                stationModule = new StationModule();
            }
            if (rateModule == null) {
                rateModule = new RateModule();
            }
            if (scheduleModule == null) {
                scheduleModule = new ScheduleModule();
            }
            if (paymentModule == null) {
                paymentModule = new PaymentModule();
            }
            if (settingModule == null) {
                settingModule = new SettingModule();
            }
            if (driverModule == null) {
                driverModule = new DriverModule();
            }
            if (billingModule == null) {
                billingModule = new BillingModule();
            }
            if (sensorModule == null) {
                sensorModule = new SensorModule();
            }
            if (sessionModule == null) {
                sessionModule = new SessionModule();
            }
            if (vehicleModule == null) {
                vehicleModule = new VehicleModule();
            }
            if (presenterModule == null) {
                presenterModule = new PresenterModule();
            }
            // Arguments are positional and must follow the constructor's parameter order, not the
            // field order; the local module stands for appModule, which was checked non-null
            // above.
            AppComponent component = new AppComponent(requestModule, couponModule, loginRepositoryModule, creditCardModule, fleetModule,
                    fareModule, historyModule, alertModule, parkingModule, noticeModule, reportModule, itineraryModule,
                    lineModule, routeModule, module, positionModule, profileModule, loginModule, accountModule,
                    stationModule, rateModule, scheduleModule, paymentModule, settingModule, driverModule, billingModule,
                    sensorModule, sessionModule, vehicleModule);
            // Set after construction because the constructor takes no PresenterModule; the
            // Builder's default means a built component never has it null.
            component.presenterModule = presenterModule;
            return component;
        }
    }
}
