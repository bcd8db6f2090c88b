/*
 * Caches app state in one private SharedPreferences file, with each value stored as a string under
 * its own key and objects or lists stored as JSON through one shared Gson instance. Each getter
 * reads its key and parses it again on every call, falling back to a default when the key is
 * absent. Each setter opens its own editor and applies the change at once. saveCurrentInfo and
 * saveCurrentLogin take a whole server reply, pass its present parts to the per-key setters, and
 * then store the full reply under a key of its own.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import app.api.model.BoletoResponseHolder;
import app.api.model.HistoryResponseHolder;
import app.api.model.InfoResponseHolder;
import app.api.model.LoginResponseHolder;
import app.api.model.RateResponse;
import app.api.model.StationResponseHolder;
import app.forms.AppConstants;
import app.model.Advertising;
import app.model.BikeProject;
import app.model.Calculator;
import app.model.Configuration2;
import app.model.Country;
import app.model.CreditCard;
import app.model.HeatPoint;
import app.model.InboxMessage;
import app.model.Kml;
import app.model.MapPlot;
import app.model.Popup;
import app.model.Problems;
import app.model.ScreenLanguages;
import app.model.Ticket;
import app.model.User;
import app.model.Vehicle;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Getters that parse JSON build new objects on each call, so changing a returned object alters
 * nothing stored until it is passed back to a setter.
 */
public class AppPreferences {

    private String prefFileName;

    /**
     * One Gson instance serves every getter and setter, so a key is written and read with the same
     * settings.
     */
    public final Gson gson;
    /**
     * The backing file, opened in MODE_PRIVATE in the constructor; getPrefs and
     * getSharedPreferences hand out this same instance.
     */
    public final SharedPreferences mPrefs;

    public ArrayList<Vehicle> getVehicleList() {
        // The "[]" default makes an absent key parse to an empty list rather than null.
        String json = mPrefs.getString("PREF_KEY_VEHICLE", "[]");
        // The type from this token decides which element objects Gson builds for the list.
        Type type = new VehicleListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public String getAccessToken() {
        // The default is used only when the key is absent; String.valueOf keeps the result from
        // ever being a null reference.
        return String.valueOf(mPrefs.getString("PREF_KEY_ACCESS_TOKEN", ""));
    }

    /**
     * Alarm records are keyed by licence plate, the key AlarmDialogListener uses for its lookup.
     */
    public HashMap<String, AppConstants.VehicleRecord> getAlarms() {
        String json = mPrefs.getString("PREF_KEY_ALARM", "[]");
        Type type = new AlarmMapTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public BikeProject getBikeProject() {
        // The "{}" default yields an object with its field defaults instead of null when nothing
        // is stored.
        String json = mPrefs.getString("PREF_KEY_BIKE_PROJECT", "{}");
        return gson.fromJson(json, BikeProject.class);
    }

    public Calculator getCalculator() {
        String json = mPrefs.getString("PREF_KEY_CALCULATOR", "{}");
        return gson.fromJson(json, Calculator.class);
    }

    public Configuration2 getConfiguration() {
        String json = mPrefs.getString("PREF_KEY_CONFIGURATION", "{}");
        return gson.fromJson(json, Configuration2.class);
    }

    public ArrayList<Country> getCountries() {
        String json = mPrefs.getString("PREF_KEY_COUNTRIES", "[]");
        Type type = new CountryListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public ArrayList<CreditCard> getCreditCards() {
        String json = mPrefs.getString("PREF_KEY_CREDIT_CARD", "");
        Type type = new CreditCardListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    /**
     * This is the full reply that saveCurrentInfo writes last, not a copy rebuilt from the per-key
     * values.
     */
    public InfoResponseHolder getCurrentInfo() {
        String json = mPrefs.getString("PREF_KEY_CURRENT_INFO", "");
        return gson.fromJson(json, InfoResponseHolder.class);
    }

    /**
     * This is the whole login reply that saveCurrentLogin stores.
     */
    public LoginResponseHolder getCurrentLogin() {
        String json = mPrefs.getString("PREF_KEY_CURRENT_LOGIN", "{}");
        return gson.fromJson(json, LoginResponseHolder.class);
    }

    public String getFirebaseToken() {
        return String.valueOf(mPrefs.getString("PREF_KEY_FIREBASE_TOKEN", ""));
    }

    public ArrayList<HeatPoint> getHeatMap() {
        String json = mPrefs.getString("PREF_KEY_HEAT_MAP", "[]");
        Type type = new HeatMapListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public HistoryResponseHolder getHistory() {
        String json = mPrefs.getString("PREF_KEY_HISTORY", "{}");
        return gson.fromJson(json, HistoryResponseHolder.class);
    }

    public HashMap<String, String> getImages() {
        String json = mPrefs.getString("PREF_KEY_IMAGES", "{}");
        Type type = new ImageMapTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public ArrayList<InboxMessage> getInboxMessages() {
        String json = mPrefs.getString("PREF_KEY_INBOX_MESSAGE", "[]");
        Type type = new InboxListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public Kml getKmlBike() {
        String json = mPrefs.getString("PREF_KEY_KML_BIKE", "{}");
        return gson.fromJson(json, Kml.class);
    }

    public Kml getKmlParking() {
        String json = mPrefs.getString("PREF_KEY_KML_PARKING", "{}");
        return gson.fromJson(json, Kml.class);
    }

    public MapPlot getMapPlot() {
        // The key has a double underscore; setMapPlot writes the same spelling, and both must stay
        // in step.
        String json = mPrefs.getString("PREF_KEY__MAP_PLOT", "{}");
        return gson.fromJson(json, MapPlot.class);
    }

    public Popup getPopUp() {
        String json = mPrefs.getString("PREF_KEY_POP_UP", "{}");
        return gson.fromJson(json, Popup.class);
    }

    public app.model.Rates getRate() {
        String json = mPrefs.getString("PREF_KEY_RATE", "{}");
        return gson.fromJson(json, app.model.Rates.class);
    }

    public ArrayList<ScreenLanguages> getScreenLanguages() {
        String json = mPrefs.getString("PREF_KEY_SCREEN_LANGUAGES", "[]");
        Type type = new LanguageListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    /**
     * PREF_KEY_STATION and PREF_KEY_STATIONS are separate entries; setStation and saveStation fill
     * this one, and setStations fills the other.
     */
    public StationResponseHolder getStation() {
        String json = mPrefs.getString("PREF_KEY_STATION", "{}");
        return gson.fromJson(json, StationResponseHolder.class);
    }

    public StationResponseHolder getStations() {
        String json = mPrefs.getString("PREF_KEY_STATIONS", "{}");
        return gson.fromJson(json, StationResponseHolder.class);
    }

    /** The stations the map shows (its pins follow this list's order). */
    public void setStations(StationResponseHolder stations) {
        mPrefs.edit()
                .putString("PREF_KEY_STATIONS", gson.toJson(stations))
                .apply();
    }

    public ArrayList<Ticket> getTickets() {
        String json = mPrefs.getString("PREF_KEY_TICKET", "[]");
        Type type = new TicketListTypeToken().getType();
        return gson.fromJson(json, type);
    }

    public User getUser() {
        String json = mPrefs.getString("PREF_KEY_USER", "");
        // Returns null when no user is stored rather than an empty User, so callers must check for
        // null.
        return json == null || json.isEmpty() ? null : gson.fromJson(json, User.class);
    }

    /**
     * Falls back to a fixed default string when no IMEI has been stored with setImei.
     */
    public String getImei() {
        return String.valueOf(mPrefs.getString("PREF_KEY_IMEI", "351609182230584"));
    }

    public String getUserToken() {
        return String.valueOf(mPrefs.getString("PREF_KEY_USER_TOKEN", ""));
    }

    /**
     * Both fields are set here, so the fields used elsewhere cannot be null once construction
     * finishes.
     */
    public AppPreferences(Context context, String prefFileName) {
        this.prefFileName = prefFileName;
        // Both final fields are assigned here before any getter or setter can run.
        gson = new Gson();
        // MODE_PRIVATE limits the file to this app; the same prefFileName always opens the same
        // stored data.
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    public void setAccessToken(String access_token) {
        // apply() saves the edit asynchronously.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("PREF_KEY_ACCESS_TOKEN", access_token);
        editor.apply();

    }

    public void setAdvertising(Advertising advertising) {
        // The editor's apply() saves its changes asynchronously.
        mPrefs.edit()
                .putString("PREF_KEY_ADVERTISING", gson.toJson(advertising))
                .apply();
    }

    /**
     * The list elements are plain Objects, so Gson writes each one from its runtime type, and
     * nothing here reads them back.
     */
    public void setAgents(ArrayList<Object> agents) {
        mPrefs.edit()
                .putString("PREF_KEY_AGENT", gson.toJson(agents))
                .apply();
    }

    public void setBikeProject(BikeProject bikeProject) {
        mPrefs.edit()
                .putString("PREF_KEY_BIKE_PROJECT", gson.toJson(bikeProject))
                .apply();
    }

    public void setBoleto(BoletoResponseHolder boletoResponse) {
        mPrefs.edit()
                .putString("PREF_KEY_BOLETO", gson.toJson(boletoResponse))
                .apply();
    }

    /**
     * This writes the key that getCreditCards reads and that both save methods fill from their
     * replies.
     */
    public void setCreditCards(ArrayList<CreditCard> creditcard) {
        mPrefs.edit()
                .putString("PREF_KEY_CREDIT_CARD", gson.toJson(creditcard))
                .apply();
    }

    /**
     * Unpacks a fresh info reply: each part that is present overwrites its own key, and each part
     * that is absent leaves the old value in place, except problems and inbox messages, which are
     * always overwritten.
     */
    public void saveCurrentInfo(InfoResponseHolder currentInfo) {
        // Each nested setter or mPrefs.edit opens its own editor and applies at once. This outer
        // editor holds only the full holder, written when the method ends. No write spans several
        // keys atomically.
        SharedPreferences.Editor editor = mPrefs.edit();

        // currentInfo is dereferenced without a check, so a null argument throws here before
        // anything is written.
        InfoResponseHolder.InfoResponse response = currentInfo.getResponse();

        if (response != null && response.getUser() != null) setUser(response.getUser());


        if (response != null && response.getConfiguration() != null) {
            // Configuration, calculator, languages, meters, POS, countries and card brands are
            // written straight to their keys; the matching getters above read the same key names.
            mPrefs.edit()
                    .putString("PREF_KEY_CONFIGURATION", gson.toJson(response.getConfiguration()))
                    .apply();
        }

        if (response != null && response.getCalculator() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_CALCULATOR", gson.toJson(response.getCalculator()))
                    .apply();
        }

        if (response != null && response.getScreenLanguages() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_SCREEN_LANGUAGES", gson.toJson(response.getScreenLanguages()))
                    .apply();
        }

        if (response != null && response.getAgents() != null) setAgents(response.getAgents());

        if (response != null && response.getParkingMeters() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_PARKINGMETER", gson.toJson(response.getParkingMeters()))
                    .apply();
        }

        if (response != null && response.getPos() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_POS", gson.toJson(response.getPos()))
                    .apply();
        }

        // The KML is only stored when it is not flagged as updated
        if (response != null && response.getKmlZone() != null) {
            Kml it = response.getKmlZone();
            if (!it.getUpdated()) {
                // The created value is copied into the zone date before serialising, so the stored
                // KML carries it and getKmlParking returns it.
                it.setKmlDateZae(it.getCreated());
                mPrefs.edit()
                        .putString("PREF_KEY_KML_PARKING", gson.toJson(it))
                        .apply();
            }
        }

        if (response != null && response.getKml() != null) {
            Kml it = response.getKml();
            if (!it.getUpdated()) {
                // In the same way, the bike KML gets its created value as its date before it is
                // stored under the key that getKmlBike reads.
                it.setKmlDate(it.getCreated());
                mPrefs.edit()
                        .putString("PREF_KEY_KML_BIKE", gson.toJson(it))
                        .apply();
            }
        }

        if (response != null && response.getCountries() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_COUNTRIES", gson.toJson(response.getCountries()))
                    .apply();
        }

        if (response != null && response.getHeatMap() != null) {
            // Heat map, bike project, map plot and rates go through their public setters, so they
            // land under the same keys those setters use elsewhere.
            setHeatMap(response.getHeatMap());
        }

        if (response != null && response.getBikeProject() != null) {
            setBikeProject(response.getBikeProject());
        }


        if (response != null && response.getMap() != null) {
            setMapPlot(response.getMap());
        }

        if (response != null && response.getRates() != null) {
            setRate(response.getRates());
        }


        if (response != null && response.getCreditCardBrands() != null) {
            mPrefs.edit()
                    .putString("PREF_KEY_CARD_BRANDS", gson.toJson(response.getCreditCardBrands()))
                    .apply();
        }


        if (response != null && response.getPopup() != null) {
            setPopUp(response.getPopup());
        }

        if (response != null && response.getCreditCards() != null) {
            setCreditCards(response.getCreditCards());
        }

        if (response != null && response.getVehicles() != null) {
            setVehicles(response.getVehicles());
        }


        if (response != null && response.getRates() != null) {
            setRate(response.getRates());
        }

        // This runs even when the reply has no problems; Gson writes a null value as the text
        // "null", which replaces what was stored before.
        setProblem(response != null ? response.getProblems() : null);

        // With no inbox in the reply, "null" is stored, so getInboxMessages then returns null
        // instead of the empty list that its "[]" default would give.
        setInboxMessages(response != null ? response.getInboxMessages() : null);

        if (response != null && response.getFriends() != null) setFriends(response.getFriends());

        if (response != null && response.getTickets() != null) setTickets(response.getTickets());

        if (response != null && response.getAdvertising() != null) setAdvertising(response.getAdvertising());

        // The outer editor is applied only after every part above, so the full reply is written
        // last and getCurrentInfo returns it whole.
        editor.putString("PREF_KEY_CURRENT_INFO", gson.toJson(currentInfo));
        editor.apply();
    }

    /**
     * Unlike saveCurrentInfo, this accepts a null reply and writes problems and inbox messages
     * only when they are present.
     */
    public void saveCurrentLogin(LoginResponseHolder currentLogin) {
        SharedPreferences.Editor editor = mPrefs.edit();

        LoginResponseHolder.LoginResponse response = currentLogin != null ? currentLogin.getResponse() : null;

        if (response != null && response.getVehicles() != null) setVehicles(response.getVehicles());

        if (response != null && response.getUser() != null) {
            setUser(response.getUser());
            // The token is also kept under its own key, so getUserToken and getCurrentToken can
            // return it without parsing the stored user.
            setUserToken(response.getUser().getUserToken());
        }

        if (response != null && response.getRates() != null) setRate(response.getRates());

        if (response != null && response.getProblems() != null) setProblem(response.getProblems());

        if (response != null && response.getPopup() != null) setPopUp(response.getPopup());

        if (response != null && response.getBikeProject() != null) setBikeProject(response.getBikeProject());

        if (response != null && response.getInboxMessages() != null) setInboxMessages(response.getInboxMessages());

        if (response != null && response.getFriends() != null) setFriends(response.getFriends());

        if (response != null && response.getCreditCards() != null) setCreditCards(response.getCreditCards());

        if (response != null && response.getTickets() != null) setTickets(response.getTickets());

        if (response != null && response.getAdvertising() != null) setAdvertising(response.getAdvertising());

        // With a null currentLogin, Gson stores "null", so getCurrentLogin then returns null
        // instead of parsing its "{}" default.
        editor.putString("PREF_KEY_CURRENT_LOGIN", gson.toJson(currentLogin));
        editor.apply();
    }

    /**
     * The token is stored as plain text, without Gson, and getFirebaseToken reads it back.
     */
    public void setFirebaseToken(String firebase_token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("PREF_KEY_FIREBASE_TOKEN", firebase_token);
        editor.apply();
    }

    public void setFriends(ArrayList<Object> friends) {
        mPrefs.edit()
                .putString("PREF_KEY_FRIEND", gson.toJson(friends))
                .apply();
    }

    public void setHeatMap(ArrayList<HeatPoint> heatMap) {
        mPrefs.edit()
                .putString("PREF_KEY_HEAT_MAP", gson.toJson(heatMap))
                .apply();
    }

    public void setHistory(HistoryResponseHolder history) {
        mPrefs.edit()
                .putString("PREF_KEY_HISTORY", gson.toJson(history))
                .apply();
    }

    /**
     * The profile image is stored as a plain string and read back by getImageProfile.
     */
    public void setImageProfile(String image_profile) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("PREF_KEY_IMAGE_PROFILE", image_profile);
        editor.apply();
    }

    public void setInboxMessages(ArrayList<InboxMessage> inboxMessages) {
        mPrefs.edit()
                .putString("PREF_KEY_INBOX_MESSAGE", gson.toJson(inboxMessages))
                .apply();
    }

    public void setMapPlot(MapPlot map) {
        mPrefs.edit()
                .putString("PREF_KEY__MAP_PLOT", gson.toJson(map))
                .apply();
    }

    /**
     * The phone is stored as plain text, and nothing in this class reads it back.
     */
    public void setPhone(String phone) {
        mPrefs.edit()
                .putString("PREF_KEY_PHONE", phone)
                .apply();
    }

    public void setPopUp(Popup popUp) {
        mPrefs.edit()
                .putString("PREF_KEY_POP_UP", gson.toJson(popUp))
                .apply();
    }

    /**
     * Passing null stores the text "null", which saveCurrentInfo relies on to clear the old
     * problems.
     */
    public void setProblem(Problems problems) {
        mPrefs.edit()
                .putString("PREF_KEY_PROBLEM", gson.toJson(problems))
                .apply();
    }

    public void setRate(app.model.Rates rate) {
        mPrefs.edit()
                .putString("PREF_KEY_RATE", gson.toJson(rate))
                .apply();
    }

    public void setStation(StationResponseHolder station) {
        mPrefs.edit()
                .putString("PREF_KEY_STATION", gson.toJson(station))
                .apply();
    }

    /**
     * The ticket list goes under PREF_KEY_TICKET, which getTickets reads; setTicketsResponse uses
     * the separate PREF_KEY_TICKETS.
     */
    public void setTickets(ArrayList<Ticket> tickets) {
        mPrefs.edit()
                .putString("PREF_KEY_TICKET", gson.toJson(tickets))
                .apply();
    }

    /**
     * The whole rate reply is stored under PREF_KEY_TICKETS, apart from the ticket list that
     * setTickets keeps.
     */
    public void setTicketsResponse(RateResponse ticketsResponse) {
        mPrefs.edit()
                .putString("PREF_KEY_TICKETS", gson.toJson(ticketsResponse))
                .apply();
    }

    public void setUser(User user) {
        mPrefs.edit()
                .putString("PREF_KEY_USER", gson.toJson(user))
                .apply();
    }

    public void setImei(String imei) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("PREF_KEY_IMEI", imei);
        editor.apply();
    }

    /**
     * saveCurrentLogin also calls this with the token taken from the logged-in user.
     */
    public void setUserToken(String userToken) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("PREF_KEY_USER_TOKEN", userToken);
        editor.apply();
    }

    /**
     * Both save methods and saveVehicles write the vehicle list through this method, so
     * getVehicleList and getVehicles read what they store.
     */
    public void setVehicles(ArrayList<Vehicle> vehicles) {
        mPrefs.edit()
                .putString("PREF_KEY_VEHICLE", gson.toJson(vehicles))
                .apply();
    }

    /**
     * The alias methods below forward to the methods they wrap and share their keys, so either
     * name gives the same result.
     */
    public ArrayList<Vehicle> getVehicles() { return getVehicleList(); }

    public void saveVehicles(ArrayList<Vehicle> vehicles) { setVehicles(vehicles); }

    public void saveStation(StationResponseHolder station) { setStation(station); }

    public void saveUser(User user) { setUser(user); }

    public void saveTickets(ArrayList<Ticket> tickets) { setTickets(tickets); }

    public void savePopUp(Popup popUp) { setPopUp(popUp); }

    /**
     * getScreens, getRenewalScreen and getJourneyActions each return the whole screen-language
     * list with no filtering; callers pick their own entries.
     */
    public ArrayList<ScreenLanguages> getScreens() { return getScreenLanguages(); }

    public ArrayList<ScreenLanguages> getRenewalScreen() { return getScreenLanguages(); }

    public ArrayList<ScreenLanguages> getJourneyActions() { return getScreenLanguages(); }

    public HashMap<String, String> getImagesCache() { return getImages(); }

    /**
     * Writes made directly through this instance skip Gson, so they must match the string format
     * the getters parse.
     */
    public SharedPreferences getPrefs() { return mPrefs; }

    public SharedPreferences getSharedPreferences() { return mPrefs; }

    /**
     * The token sent when no user is logged in: the same fallback the other screens take.
     */
    public String getGuestToken() { return getAccessToken(); }

    /**
     * This returns the logged-in user's token, unlike getGuestToken, which returns the access
     * token.
     */
    public String getCurrentToken() { return getUserToken(); }

    /**
     * The login typed at the last sign-in, which LoginActivity keeps under this key.
     */
    public String getUserLogin() {
        // This key is only read here; no setter in this class writes it.
        return String.valueOf(mPrefs.getString("PREF_KEY_CURRENT_USER_EMAIL", ""));
    }

    public String getImageProfile() {
        return String.valueOf(mPrefs.getString("PREF_KEY_IMAGE_PROFILE", ""));
    }

    public BoletoResponseHolder getBoleto() {
        // The "{}" default gives an empty holder, not null, when no boleto has been stored with
        // setBoleto.
        String json = mPrefs.getString("PREF_KEY_BOLETO", "{}");
        return gson.fromJson(json, BoletoResponseHolder.class);
    }
}
