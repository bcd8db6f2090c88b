/*
 * Maps the largest reply here, the InfoResponse payload, which bundles reference data (languages,
 * KML areas, card brands, vehicle types, rates, countries), the user's own records (user,
 * vehicles, tickets, cards, inbox) and five payment-method switches into one object. Gson binds
 * each field by the JSON key in its annotation, not by the property name. Several fields share
 * names and keys with LoginResponse.
 */
package app.api.model

import app.model.Advertising
import app.model.BikeProject
import app.model.Calculator
import app.model.Configuration2
import app.model.Country
import app.model.CreditCard
import app.model.CreditCardBrand
import app.model.HeatPoint
import app.model.InboxMessage
import app.model.Kml
import app.model.MapPlot
import app.model.Popup
import app.model.Problems
import app.model.Rates
import app.model.ScreenLanguages
import app.model.Ticket
import app.model.User
import app.model.Vehicle
import app.model.VehicleType
import com.google.gson.annotations.SerializedName

class InfoResponseHolder {
    @SerializedName("InfoResponse")
    var response = InfoResponse()

    inner class InfoResponse : ApiResponse2() {
        @SerializedName("screenLanguages")
        var screenLanguages = ArrayList<ScreenLanguages>()

        @SerializedName("kml")
        var kml = Kml()

        // The JSON key differs from the property name; renaming the property is harmless, but
        // changing the annotation changes which key is read.
        @SerializedName("kmlZae")
        var kmlZone = Kml()

        @SerializedName("creditCardBrands")
        var creditCardBrands = ArrayList<CreditCardBrand>()

        // Singular key bound to a list property.
        @SerializedName("vehicleType")
        var vehicleTypes = ArrayList<VehicleType>()

        @SerializedName("heatMap")
        var heatMap = ArrayList<HeatPoint>()

        // These Any lists get elements of Gson's generic kinds, such as maps for objects and
        // doubles for numbers, so callers must cast each element.
        @SerializedName("parkingMeter")
        var parkingMeters = ArrayList<Any>()

        @SerializedName("agents")
        var agents = ArrayList<Any>()

        @SerializedName("pos")
        var pos = ArrayList<Any>()

        @SerializedName("calculator")
        var calculator = Calculator()

        @SerializedName("vehicles")
        var vehicles = ArrayList<Vehicle>()

        @SerializedName("user")
        var user = User()

        @SerializedName("rates")
        var rates = Rates()

        @SerializedName("problems")
        var problems = Problems()

        @SerializedName("map")
        var map = MapPlot()

        @SerializedName("popup")
        var popup = Popup()

        @SerializedName("inboxMessages")
        var inboxMessages = ArrayList<InboxMessage>()

        @SerializedName("friends")
        var friends = ArrayList<Any>()

        @SerializedName("creditCards")
        var creditCards = ArrayList<CreditCard>()

        @SerializedName("tickets")
        var tickets = ArrayList<Ticket>()

        @SerializedName("advertising")
        var advertising = Advertising()

        @SerializedName("configuration")
        var configuration = Configuration2()

        // The payment switches are nullable, so a JSON null is stored as null and callers must
        // handle it apart from true and false.
        @SerializedName("isBalanceActived")
        var balanceActive: Boolean? = true

        // Key and property name differ; keep the annotation spelled as the JSON key is.
        @SerializedName("isWalletRenvavexActived")
        var walletMobilityActive: Boolean? = true

        @SerializedName("isCreditCardActived")
        var creditCardActive: Boolean? = true

        @SerializedName("isDebitCardActived")
        var debitCardActive: Boolean? = true

        // Starts false, unlike the other four switches, which start true.
        @SerializedName("isPaymentSlipActived")
        var paymentSlipActive: Boolean? = false

        @SerializedName("bikeProject")
        var bikeProject = BikeProject()

        @SerializedName("countries")
        var countries = ArrayList<Country>()
    }
}
