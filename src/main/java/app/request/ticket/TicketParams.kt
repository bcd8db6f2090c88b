/*
 * Collects eight ticket fields into one string map keyed by property name, because each property
 * delegates to ticketMap. The init block writes every key, so no getter meets a missing entry.
 */
package app.request.ticket

/**
 * [TicketParams] data model is containing all elements for tickets api's params map.
 */
class TicketParams(userToken: String,
                   globalId: String,
                   ticketToken: String,
                   positionNumber: String,
                   stationNumber: String,
                   image: String,
                   description: String,
                   listIssues: String
) {

    /**
     * Must stay declared above the delegated properties and must not be reassigned, because each
     * delegate captures this map instance when it is initialized.
     */
    var ticketMap: MutableMap<String, String> = hashMapOf()

    var userToken by ticketMap
    var globalId by ticketMap
    var ticketToken by ticketMap
    var positionNumber by ticketMap
    var stationNumber by ticketMap
    var image by ticketMap
    var description by ticketMap
    var listIssues by ticketMap

    init {
        this.userToken = userToken
        this.globalId = globalId
        this.ticketToken = ticketToken
        this.positionNumber = positionNumber
        this.stationNumber = stationNumber
        this.image = image
        this.description = description
        this.listIssues = listIssues
    }

}
