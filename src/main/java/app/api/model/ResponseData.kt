package app.api.model

import app.model.InboxMessage
import app.model.Ticket
import app.model.User
import app.model.Vehicle
import com.google.gson.annotations.SerializedName

/**
 * The inner object shared by the purchase, payment and account replies (ApiResponse,
 * PaymentResponse, TermsResponse, RateResponse, BuySubscriptionResponse, BuyResponse); each
 * reply fills only the keys it needs.
 */
class ResponseData : ApiResponse2() {
    @SerializedName("user")
    var user: User? = null

    @SerializedName("tickets")
    var tickets: ArrayList<Ticket>? = null

    @SerializedName("vehicles")
    var vehicles: ArrayList<Vehicle>? = null

    @SerializedName("items")
    var items: ArrayList<Any>? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("inboxMessages")
    var inboxMessages: ArrayList<InboxMessage>? = null
}
