package app.request.vehicle

/**
 * [CardParams] Class contains all necessary data to be sent to api a call with map format.
 */
class CardParams(userToken: String,
                 globalid: String,
                 cardToken: String,
                 formPayment: String,
                 openRatesToken: String
) {

    /**
     * Declared before the delegates, because each `by paramMap` captures the map when its property
     * initializes.
     */
    var paramMap: MutableMap<String, String> = hashMapOf()

    var userToken by paramMap
    var globalid by paramMap
    var cardToken by paramMap
    var formPayment by paramMap
    var openRatesToken by paramMap

    init {
        this.userToken = userToken
        this.globalid = globalid
        this.cardToken = cardToken
        this.formPayment = formPayment
        this.openRatesToken = openRatesToken
    }

}
