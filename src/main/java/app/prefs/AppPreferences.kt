package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.api.model.BoletoResponseHolder
import app.api.model.HistoryResponseHolder
import app.api.model.InfoResponseHolder
import app.api.model.LoginResponseHolder
import app.api.model.RateResponse
import app.api.model.StationResponseHolder
import app.forms.AppConstants
import app.model.Advertising
import app.model.BikeProject
import app.model.Calculator
import app.model.Configuration2
import app.model.Country
import app.model.CreditCard
import app.model.HeatPoint
import app.model.InboxMessage
import app.model.Kml
import app.model.MapPlot
import app.model.Popup
import app.model.Problems
import app.model.ScreenLanguages
import app.model.Ticket
import app.model.User
import app.model.Vehicle
import com.google.gson.Gson

/**
 * Keeps app state in one private SharedPreferences file, with each model stored as a Gson JSON
 * string under its own key. Every getter parses afresh, so a change to a returned object is not
 * saved until it goes back through a setter.
 */
class AppPreferences(context: Context, private var prefFileName: String) {

    private val gson: Gson?
    private val mPrefs: SharedPreferences?

    val vehicleList: ArrayList<Vehicle>
        get() {
            // An absent key yields "[]", which parses to an empty list rather than null.
            val json = mPrefs!!.getString("PREF_KEY_VEHICLE", "[]")
            val type = VehicleListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val accessToken: String
        get() = mPrefs!!.getString("PREF_KEY_ACCESS_TOKEN", "").toString()

    val alarms: HashMap<String, AppConstants.VehicleRecord>
        get() {
            val json = mPrefs!!.getString("PREF_KEY_ALARM", "[]")
            val type = AlarmMapTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val bikeProject: BikeProject
        get() {
            // An absent key yields "{}", so callers get an empty object rather than null.
            val json = mPrefs!!.getString("PREF_KEY_BIKE_PROJECT", "{}")
            return gson!!.fromJson(json, BikeProject::class.java)
        }

    val calculator: Calculator
        get() {
            val json = mPrefs!!.getString("PREF_KEY_CALCULATOR", "{}")
            return gson!!.fromJson(json, Calculator::class.java)
        }

    val configuration: Configuration2
        get() {
            val json = mPrefs!!.getString("PREF_KEY_CONFIGURATION", "{}")
            return gson!!.fromJson(json, Configuration2::class.java)
        }

    val countries: ArrayList<Country>?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_COUNTRIES", "[]")
            val type = CountryListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val creditCards: ArrayList<CreditCard>?
        get() {
            // Unlike the list getters, the default here is "", which Gson parses to null, so
            // callers must handle null until cards are saved.
            val json = mPrefs!!.getString("PREF_KEY_CREDIT_CARD", "")
            val type = CreditCardListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val currentInfo: InfoResponseHolder?
        get() {
            // The empty default makes Gson return null until saveCurrentInfo has run.
            val json = mPrefs!!.getString("PREF_KEY_CURRENT_INFO", "")
            return gson!!.fromJson(json, InfoResponseHolder::class.java)
        }

    val currentLogin: LoginResponseHolder?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_CURRENT_LOGIN", "{}")
            return gson!!.fromJson(json, LoginResponseHolder::class.java)
        }

    val firebaseToken: String
        get() = mPrefs!!.getString("PREF_KEY_FIREBASE_TOKEN", "").toString()

    val heatMap: ArrayList<HeatPoint>
        get() {
            val json = mPrefs!!.getString("PREF_KEY_HEAT_MAP", "[]")
            val type = HeatMapListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val history: HistoryResponseHolder
        get() {
            val json = mPrefs!!.getString("PREF_KEY_HISTORY", "{}")
            return gson!!.fromJson(json, HistoryResponseHolder::class.java)
        }

    val images: HashMap<String, String>?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_IMAGES", "{}")
            val type = ImageMapTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val inboxMessages: ArrayList<InboxMessage>?
        get() {
            // A null list saved through setInboxMessages is stored as "null" and reads back as
            // null, not as an empty list.
            val json = mPrefs!!.getString("PREF_KEY_INBOX_MESSAGE", "[]")
            val type = InboxListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val kmlBike: Kml?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_KML_BIKE", "{}")
            return gson!!.fromJson(json, Kml::class.java)
        }

    val kmlParking: Kml?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_KML_PARKING", "{}")
            return gson!!.fromJson(json, Kml::class.java)
        }

    val mapPlot: MapPlot?
        get() {
            // The double underscore in this key must match setMapPlot exactly.
            val json = mPrefs!!.getString("PREF_KEY__MAP_PLOT", "{}")
            return gson!!.fromJson(json, MapPlot::class.java)
        }

    val popUp: Popup?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_POP_UP", "{}")
            return gson!!.fromJson(json, Popup::class.java)
        }

    val rate: app.model.Rates?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_RATE", "{}")
            return gson!!.fromJson(json, app.model.Rates::class.java)
        }

    val screenLanguages: ArrayList<ScreenLanguages>?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_SCREEN_LANGUAGES", "[]")
            val type = LanguageListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val station: StationResponseHolder
        get() {
            val json = mPrefs!!.getString("PREF_KEY_STATION", "{}")
            return gson!!.fromJson(json, StationResponseHolder::class.java)
        }

    /**
     * Reads PREF_KEY_STATIONS, which setStation does not write; setStation fills only station.
     */
    val stations: StationResponseHolder
        get() {
            val json = mPrefs!!.getString("PREF_KEY_STATIONS", "{}")
            return gson!!.fromJson(json, StationResponseHolder::class.java)
        }

    val tickets: ArrayList<Ticket>?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_TICKET", "[]")
            val type = TicketListTypeToken().type
            return gson!!.fromJson(json, type)
        }

    val user: User?
        get() {
            val json = mPrefs!!.getString("PREF_KEY_USER", "")
            // An absent or empty value becomes null here, so a missing user is never returned as
            // an empty object.
            return if (json == null || json.isEmpty()) null else gson!!.fromJson(json, User::class.java)
        }

    /**
     * Falls back to a fixed built-in value when setImei has not been called.
     */
    val imei: String
        get() = mPrefs!!.getString("PREF_KEY_IMEI", "351609182230584").toString()

    val userToken: String
        get() = mPrefs!!.getString("PREF_KEY_USER_TOKEN", "").toString()

    /**
     * Both fields are set here, so the !! uses elsewhere cannot fail once construction finishes.
     */
    init {
        gson = Gson()
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }

    fun setAccessToken(access_token: String) {
        // The outer apply is Kotlin's scope function; the inner apply() saves the edit
        // asynchronously.
        mPrefs!!.edit().apply {
            putString("PREF_KEY_ACCESS_TOKEN", access_token)
            apply()
        }

    }

    fun setAdvertising(advertising: Advertising) {
        // The core-ktx edit block applies its changes asynchronously when the block ends.
        mPrefs!!.edit {
            putString("PREF_KEY_ADVERTISING", gson!!.toJson(advertising))
        }
    }

    fun setAgents(agents: ArrayList<Any>) {
        mPrefs!!.edit {
            putString("PREF_KEY_AGENT", gson!!.toJson(agents))
        }
    }

    fun setBikeProject(bikeProject: BikeProject) {
        mPrefs!!.edit {
            putString("PREF_KEY_BIKE_PROJECT", gson!!.toJson(bikeProject))

        }
    }

    fun setBoleto(boletoResponse: BoletoResponseHolder) {
        mPrefs!!.edit {
            putString("PREF_KEY_BOLETO", gson!!.toJson(boletoResponse))

        }
    }

    fun setCreditCards(creditcard: ArrayList<CreditCard>) {
        mPrefs!!.edit {
            putString("PREF_KEY_CREDIT_CARD", gson!!.toJson(creditcard))

        }
    }

    fun saveCurrentInfo(currentInfo: InfoResponseHolder) {
        // Each nested setter or mPrefs.edit opens its own editor and applies at once. This outer
        // editor holds only the full holder, written when the block ends. No write spans several
        // keys atomically.
        mPrefs!!.edit {

            val response = currentInfo.response

            response?.user?.let { setUser(it) }


            response?.configuration?.let {
                mPrefs.edit {
                    putString("PREF_KEY_CONFIGURATION", gson!!.toJson(it))

                }
            }

            response?.calculator?.let {
                mPrefs.edit {
                    putString("PREF_KEY_CALCULATOR", gson!!.toJson(it))

                }
            }

            response?.screenLanguages?.let {
                mPrefs.edit {
                    putString("PREF_KEY_SCREEN_LANGUAGES", gson!!.toJson(it))

                }
            }

            response?.agents?.let { setAgents(it) }

            response?.parkingMeters?.let {
                mPrefs.edit {
                    putString("PREF_KEY_PARKINGMETER", gson!!.toJson(it))

                }
            }

            response?.pos?.let {
                mPrefs.edit {
                    putString("PREF_KEY_POS", gson!!.toJson(it))

                }
            }

            // The KML is only stored when it is not flagged as updated
            response?.kmlZone?.let {
                // A null updated flag throws here and stops the rest of the save, including
                // PREF_KEY_CURRENT_INFO. Writes made before this point stay saved.
                if (!it.updated!!) {
                    // This mutates the response object itself, so the holder saved at the end
                    // carries the copied date as well.
                    it.kmlDateZae = it.created
                    mPrefs.edit {
                        putString("PREF_KEY_KML_PARKING", gson!!.toJson(it))

                    }
                }
            }

            response?.kml?.let {
                if (!it.updated!!) {
                    it.kmlDate = it.created
                    mPrefs.edit {
                        putString("PREF_KEY_KML_BIKE", gson!!.toJson(it))

                    }
                }
            }

            response?.countries?.let {
                mPrefs.edit {
                    putString("PREF_KEY_COUNTRIES", gson!!.toJson(it))

                }
            }

            response?.heatMap?.let {
                setHeatMap(it)
            }

            response?.bikeProject?.let {
                setBikeProject(it)
            }


            response?.map?.let {
                setMapPlot(it)
            }

            response?.rates?.let {
                setRate(it)
            }


            response?.creditCardBrands?.let {
                mPrefs.edit {
                    putString("PREF_KEY_CARD_BRANDS", gson!!.toJson(it))

                }
            }


            response?.popup?.let {
                setPopUp(it)
            }

            response?.creditCards?.let {
                setCreditCards(it)
            }

            response?.vehicles?.let {
                setVehicles(it)
            }


            response?.rates?.let {
                setRate(it)
            }

            // Unlike the fields above, problems and inbox messages are written even when null,
            // replacing any earlier value with "null".
            setProblem(response?.problems)

            setInboxMessages(response?.inboxMessages)

            response?.friends?.let { setFriends(it) }

            response?.tickets?.let { setTickets(it) }

            response?.advertising?.let { setAdvertising(it) }

            putString("PREF_KEY_CURRENT_INFO", gson!!.toJson(currentInfo))
        }
    }

    fun saveCurrentLogin(currentLogin: LoginResponseHolder?) {
        mPrefs!!.edit {

            val response = currentLogin?.response

            response?.vehicles?.let { setVehicles(it) }

            response?.user?.let {
                setUser(it)
                // A null userToken makes putString remove PREF_KEY_USER_TOKEN, so userToken then
                // returns "".
                setUserToken(it.userToken)
            }

            response?.rates?.let { setRate(it) }

            // Here problems are written only when present, unlike saveCurrentInfo, which
            // overwrites them even with null.
            response?.problems?.let { setProblem(it) }

            response?.popup?.let { setPopUp(it) }

            response?.bikeProject?.let { setBikeProject(it) }

            response?.inboxMessages?.let { setInboxMessages(it) }

            response?.friends?.let { setFriends(it) }

            response?.creditCards?.let { setCreditCards(it) }

            response?.tickets?.let { setTickets(it) }

            response?.advertising?.let { setAdvertising(it) }

            // A null login is still stored, as "null", and currentLogin then returns null.
            putString("PREF_KEY_CURRENT_LOGIN", gson!!.toJson(currentLogin))
        }
    }

    fun setFirebaseToken(firebase_token: String) {
        mPrefs!!.edit().apply {
            putString("PREF_KEY_FIREBASE_TOKEN", firebase_token)
            apply()
        }
    }

    fun setFriends(friends: ArrayList<Any>) {
        mPrefs!!.edit {
            putString("PREF_KEY_FRIEND", gson!!.toJson(friends))

        }
    }

    fun setHeatMap(heatMap: ArrayList<HeatPoint>) {
        mPrefs!!.edit {
            putString("PREF_KEY_HEAT_MAP", gson!!.toJson(heatMap))

        }
    }

    fun setHistory(history: HistoryResponseHolder) {
        mPrefs!!.edit {
            putString("PREF_KEY_HISTORY", gson!!.toJson(history))

        }
    }

    fun setImageProfile(image_profile: String) {
        mPrefs!!.edit().apply {
            putString("PREF_KEY_IMAGE_PROFILE", image_profile)
            apply()
        }
    }

    fun setInboxMessages(inboxMessages: ArrayList<InboxMessage>?) {
        mPrefs!!.edit {
            putString("PREF_KEY_INBOX_MESSAGE", gson!!.toJson(inboxMessages))

        }
    }

    fun setMapPlot(map: MapPlot) {
        mPrefs!!.edit {
            putString("PREF_KEY__MAP_PLOT", gson!!.toJson(map))

        }
    }

    fun setPhone(phone: String) {
        mPrefs!!.edit {
            putString("PREF_KEY_PHONE", phone)

        }
    }

    fun setPopUp(popUp: Popup) {
        mPrefs!!.edit {
            putString("PREF_KEY_POP_UP", gson!!.toJson(popUp))
        }
    }

    fun setProblem(problems: Problems?) {
        mPrefs!!.edit {
            putString("PREF_KEY_PROBLEM", gson!!.toJson(problems))

        }
    }

    fun setRate(rate: app.model.Rates) {
        mPrefs!!.edit {
            putString("PREF_KEY_RATE", gson!!.toJson(rate))

        }
    }

    fun setStation(station: StationResponseHolder) {
        mPrefs!!.edit {
            putString("PREF_KEY_STATION", gson!!.toJson(station))

        }
    }

    fun setTickets(tickets: ArrayList<Ticket>) {
        mPrefs!!.edit {
            putString("PREF_KEY_TICKET", gson!!.toJson(tickets))

        }
    }

    fun setTicketsResponse(ticketsResponse: RateResponse) {
        mPrefs!!.edit {
            // PREF_KEY_TICKETS is a different key from PREF_KEY_TICKET, so the tickets getter
            // never reads this response.
            putString("PREF_KEY_TICKETS", gson!!.toJson(ticketsResponse))

        }
    }

    fun setUser(user: User) {
        mPrefs!!.edit {
            putString("PREF_KEY_USER", gson!!.toJson(user))
        }
    }

    fun setImei(imei: String) {
        mPrefs!!.edit().apply {
            putString("PREF_KEY_IMEI", imei)
            apply()
        }
    }

    fun setUserToken(userToken: String?) {
        mPrefs!!.edit().apply {
            putString("PREF_KEY_USER_TOKEN", userToken)
            apply()
        }
    }

    private fun setVehicles(vehicles: ArrayList<Vehicle>) {
        mPrefs!!.edit {
            putString("PREF_KEY_VEHICLE", gson!!.toJson(vehicles))

        }
    }
}
