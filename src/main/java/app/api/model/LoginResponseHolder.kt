/*
 * Wraps the login reply, whose payload hands over the user record together with vehicles, tickets,
 * cards, inbox messages and a popup, plus rates, problem lists, advertising and bike project data.
 * response and data reach the same LoginResponse instance, so a write through either is seen
 * through both.
 */
package app.api.model

import app.model.Advertising
import app.model.BikeProject
import app.model.InboxMessage
import app.model.Popup
import app.model.Problems
import app.model.Rates
import app.model.Ticket
import app.model.User
import app.model.Vehicle
import app.model.CreditCard
import com.google.gson.annotations.SerializedName

class LoginResponseHolder {
    @SerializedName("loginResponse")
    var response = LoginResponse()

    /** The same object as response. */
    val data: LoginResponse
        get() = response

    inner class LoginResponse : ApiResponse2() {
        @SerializedName("vehicles")
        var vehicles = ArrayList<Vehicle>()

        @SerializedName("user")
        var user = User()

        @SerializedName("rates")
        var rates = Rates()

        @SerializedName("problems")
        var problems = Problems()

        @SerializedName("popup")
        var popup = Popup()

        @SerializedName("inboxMessages")
        var inboxMessages = ArrayList<InboxMessage>()

        /**
         * Friends arrive as Any, so Gson builds generic maps and lists for them and callers must
         * cast each element.
         */
        @SerializedName("friends")
        var friends = ArrayList<Any>()

        @SerializedName("creditCards")
        var creditCards = ArrayList<CreditCard>()

        @SerializedName("tickets")
        var tickets = ArrayList<Ticket>()

        @SerializedName("advertising")
        var advertising = Advertising()

        @SerializedName("bikeProject")
        var bikeProject = BikeProject()
    }
}
