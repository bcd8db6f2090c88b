package app.request.payment

/**
 * [PaymentParams] Class contains all necessary data to be sent to api a call with map format.
 */
class PaymentParams(userToken: String = "",
                    globalid: String = "",
                    formPaymentToken: String = "",
                    productToken: String = "",
                    selectedCardType: String = ""
) {

    /**
     * Must stay above the delegated properties: each `by` captures this map once, so reassigning
     * paramMap later leaves them writing the old map.
     */
    var paramMap: MutableMap<String, String> = hashMapOf()

    var userToken by paramMap
    var globalid by paramMap
    var token by paramMap
    var formPaymentToken by paramMap
    var productToken by paramMap
    var selectedCardType by paramMap

    init {
        this.userToken = userToken
        this.globalid = globalid
        this.formPaymentToken = formPaymentToken
        this.productToken = productToken
        this.selectedCardType = selectedCardType
    }

}
