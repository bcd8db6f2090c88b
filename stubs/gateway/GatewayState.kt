// Stand-in for the app's backend (which can't be had): the in-memory state of the stand-in gateway,
// seeded from gateway-data.json, and the renderers that turn it into the JSON models the client reads
// (User, Vehicle, Ticket, BikeStation, Ride, ... with their exact @SerializedName keys).
package gateway.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

internal val gson = GsonBuilder().disableHtmlEscaping().create()
internal const val MIN = 60_000L
internal const val DAY = 86_400_000L
private val ptBR = Locale("pt", "BR")

/** A refused request: rendered as the client's error envelope (isError true) in the code's holder. */
class Refusal(val title: String, message: String, val code: Int = 200) : Exception(message)

// ---- small JSON helpers ----
internal fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().apply { v.forEach { add(js(it)) } }
    else -> gson.toJsonTree(v)
}
internal fun obj(vararg p: Pair<String, Any?>) = JsonObject().apply { p.forEach { (k, v) -> add(k, js(v)) } }
internal fun JsonObject.put(vararg p: Pair<String, Any?>) = apply { p.forEach { (k, v) -> add(k, js(v)) } }
internal fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
internal fun JsonObject.d(k: String): Double = get(k)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
internal fun JsonObject.l(k: String): Long = get(k)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
internal fun JsonObject.b(k: String): Boolean = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
internal fun JsonObject.o(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
internal fun JsonObject.list(k: String): MutableList<JsonObject> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject.deepCopy() }?.toMutableList() ?: mutableListOf()
/** Copy without the server-only keys (those starting with "_"). */
internal fun pub(o: JsonObject) = JsonObject().apply { o.entrySet().filter { !it.key.startsWith("_") }.forEach { add(it.key, it.value.deepCopy()) } }

internal fun money(v: Double) = "R$ " + String.format(ptBR, "%.2f", v)
internal fun fmt(ms: Long, p: String = "dd/MM/yyyy HH:mm"): String = SimpleDateFormat(p, ptBR).format(Date(ms))
internal fun digits(s: String) = s.filter { it.isDigit() }
internal fun now() = System.currentTimeMillis()

/** ErrorMessage {isError, message: ApiError}; errorCode 200 with isError false is success. */
internal fun error(isError: Boolean, title: String, msg: String, code: Int = 200) = obj(
    "isError" to isError,
    "message" to obj("userTitle" to title, "userMessage" to msg, "moreInfo" to "", "errorCode" to code,
        "developerMessage" to "", "action" to false, "actionRedirect" to "", "url" to "", "callbackToken" to ""))
internal fun ok(msg: String = "Operação realizada com sucesso.", title: String = "Sucesso") = error(false, title, msg)

class Account(val globalId: String, var countryCode: String, var cellphone: String, var passwordHash: String, val profile: JsonObject) {
    var balance = 0.0
    var pendingTerms = false
    var firebaseToken = ""
    var irregularity: JsonObject? = null
    var picture: ByteArray? = null
    /** Whether the server asks this user for a selfie (User.Selfie.hasSelfie). */
    var selfieRequired = false
    val vehicles = mutableListOf<JsonObject>()
    val cards = mutableListOf<JsonObject>()
    val tickets = mutableListOf<JsonObject>()
    val openRates = mutableListOf<JsonObject>()
    val purchases = mutableListOf<JsonObject>()
    val rides = mutableListOf<JsonObject>()
    val inbox = mutableListOf<JsonObject>()
    val boletos = mutableListOf<JsonObject>()
    val problems = mutableListOf<JsonObject>()
    val favorites = mutableSetOf<Int>()
    /** Notices the user must acknowledge (title, message, callbackToken): ws13 shows the first, ws44 acknowledges it. */
    val notices = mutableListOf<JsonObject>()
    val usedCodes = mutableSetOf<String>()
    val email get() = profile.s("email")
}

/** A debit-page payment waiting for the bank: [apply] runs when the bank approves it. */
class Pending(val acc: Account, val amount: Double, val what: String, val apply: () -> Unit) {
    var paid = false
}

/** One request: its form fields and the caller's account (by userToken). */
class Req(val p: Map<String, String>, private val st: GatewayState) {
    fun s(k: String) = p[k]?.trim() ?: ""
    /** A field the client sends as the text "null" when it has no value. */
    fun opt(k: String) = s(k).takeIf { it.isNotEmpty() && it != "null" }
    val token get() = s("userToken")
    val acc: Account by lazy {
        if (token.isEmpty()) throw Refusal("Sessão expirada", "Faça login para continuar.", 401)
        st.tokens[token] ?: throw Refusal("Sessão expirada", "Sua sessão expirou. Faça login novamente.", 401)
    }
}

class GatewayState(val data: JsonObject, val base: String) {
    val accounts = mutableListOf<Account>()
    val tokens = HashMap<String, Account>()
    val sessions = HashMap<String, String>()
    val stations = data.list("stations")
    val bikes = data.list("bikes")
    val pending = HashMap<String, Pending>()
    val callbacks = mutableListOf<String>()
    val zaeRates get() = data.o("rates").list("zaeRates")
    val bikeRates get() = data.o("rates").list("bikeRates")
    private var seq = 7000L
    fun next() = ++seq

    init {
        val t = now()
        data.list("accounts").forEach { a ->
            val acc = Account(a.s("globalId"), digits(a.s("countryCode")), digits(a.s("cellphone")), "", a.o("profile"))
            acc.passwordHash = hash(acc.globalId, a.s("password"))
            acc.balance = a.d("balance")
            acc.pendingTerms = a.b("pendingTerms")
            acc.selfieRequired = a.b("selfieRequired")
            a.get("favorites")?.asJsonArray?.forEach { acc.favorites += it.asInt }
            a.list("vehicles").forEach { acc.vehicles += it }
            a.list("cards").forEach { acc.cards += it }
            a.list("tickets").forEach { tk ->
                val rate = bikeRates.first { it.s("rateToken") == tk.s("rateToken") }
                acc.tickets += newTicket(rate, t).put("ticketId" to tk.l("ticketId"), "ticketToken" to tk.s("ticketToken"))
            }
            a.list("openRates").forEach { acc.openRates += it }
            a.list("purchases").forEach {
                addPurchase(acc, it.s("description"), it.d("amount"), it.s("paymentOption"), it.s("type"), it.s("creditCard"), t - it.l("daysAgo") * DAY)
            }
            a.list("rides").forEach { r ->
                val at = t - r.l("daysAgo") * DAY
                if (r.s("kind") == "bike") addBikeRide(acc, r.s("bikeNumber"), station(r.l("from")), station(r.l("to")), at - r.l("minutes") * MIN, at, r.b("canRate"))
                else addParkingRide(acc, r.s("plate"), r.s("vehicleType"), r.d("price"), "Créditos", at - r.l("minutes") * MIN, at)
            }
            a.list("inbox").forEach { acc.inbox += inboxMessage(it.s("title"), it.s("message"), t - it.l("daysAgo") * DAY) }
            acc.irregularity = a.get("irregularity")?.takeIf { it.isJsonObject }?.asJsonObject
            accounts += acc
            tokens[a.s("userToken")] = acc
        }
    }

    fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    fun newToken(acc: Account): String = ("tok-" + java.util.UUID.randomUUID().toString().replace("-", "").take(20)).also { tokens[it] = acc }

    // ---- clock-driven changes, run before every request ----
    fun tick() {
        val t = now()
        for (a in accounts) {
            for (v in a.vehicles) {
                val u = v.get("_usage")?.asJsonObject ?: continue
                if (u.l("end") <= t) {
                    addParkingRide(a, v.s("licensePlate"), v.s("type"), u.d("price"), u.s("payment"), u.l("start"), u.l("end"))
                    v.remove("_usage")
                }
            }
            for (tk in a.tickets) {
                if (tk.s("_state") == "RESERVED" && tk.l("_until") <= t) tk.put("_state" to "AVAILABLE")
                if (tk.s("_state") == "AVAILABLE" && tk.l("_expiresAt") <= t) {
                    val rate = bikeRates.firstOrNull { it.s("rateToken") == tk.s("_rateToken") }
                    if (tk.s("renewType") == "ON" && rate != null && a.balance >= rate.d("value")) {
                        a.balance -= rate.d("value")
                        addPurchase(a, "Renovação: ${rate.s("title")}", rate.d("value"), "Créditos", "PASSE")
                        val exp = t + rate.l("days") * DAY
                        tk.put("_expiresAt" to exp, "expires" to fmt(exp), "subtitle" to "Válido até ${fmt(exp)}")
                    } else tk.put("_state" to "BLOCKED")
                }
            }
        }
    }

    // ---- renderers ----
    fun userJson(a: Account?, token: String): JsonObject {
        if (a == null) return obj("userToken" to "0", "legalAgreement" to data.o("legalAgreement").deepCopy().put("hasLegal" to false),
            "irregularityPopup" to obj("irregularity" to obj("hasIrregularity" to false)))
        return pub(a.profile).put(
            "userToken" to token, "globalId" to a.globalId, "cellphone" to a.cellphone, "imei" to "",
            "credit" to money(a.balance), "creditValue" to a.balance, "balance" to money(a.balance),
            "creditCad" to "0", "creditCadValue" to 0.0, "profileImage" to (a.picture?.let { Base64.getEncoder().encodeToString(it) } ?: ""),
            "WalletRenvavex" to obj("value" to a.balance, "stringValue" to money(a.balance), "help" to "Saldo disponível"),
            "legalAgreement" to data.o("legalAgreement").deepCopy().put("hasLegal" to a.pendingTerms),
            "irregularityPopup" to irregularityPopup(a),
            "Selfie" to obj("userToken" to token, "layout" to data.o("selfieLayout"), "hasSelfie" to a.selfieRequired))
    }

    fun irregularityJson(a: Account): JsonObject {
        val irr = a.irregularity
        val items = irr?.list("items") ?: mutableListOf()
        return obj("hasIrregularity" to (irr != null), "valueString" to money(items.sumOf { it.d("amount") }),
            "TotalQuantity" to items.size.toString(), "irregularityToken" to (irr?.s("irregularityToken") ?: ""),
            "vehicles" to items.map { i ->
                obj("licensePlate" to i.s("licensePlate"), "valueString" to money(i.d("amount")), "date" to i.s("date"), "quantity" to "1",
                    "type" to (a.vehicles.firstOrNull { it.s("licensePlate") == i.s("licensePlate") }?.s("type") ?: "C"))
            })
    }

    fun irregularityPopup(a: Account): JsonObject {
        val l = data.o("irregularityLayout")
        return obj("title" to l.s("title"), "subtitle" to l.s("description"), "detailText" to l.s("detailText"),
            "irregularityText" to l.s("irregularityText"), "totalValue" to l.s("totalValue"), "totalValueByVehicle" to l.s("totalValueByVehicle"),
            "urlImage" to l.s("urlImage"), "buttonAccepted" to l.s("buttonAccepted"), "buttonDenied" to l.s("buttonDenied"),
            "paymentOption" to paymentOptions(a, null), "irregularity" to irregularityJson(a))
    }

    /** The payment-option catalogue for this user; with a vehicle type letter, the matching ZAE rates. */
    fun paymentOptions(a: Account, vehicleType: String?): List<JsonObject> = data.list("paymentOptions").map { o ->
        val card = a.cards.firstOrNull { it.b("defaultCard") } ?: a.cards.firstOrNull()
        when (o.s("token")) {
            "CREDITS" -> o.put("description" to "Saldo: ${money(a.balance)}")
            "CARD" -> o.put("description" to (card?.let { "${it.s("brand")} ${it.s("number").takeLast(4)}" } ?: "Nenhum cartão cadastrado"),
                "isLastUseCreditCard" to (card != null))
        }
        if (vehicleType != null) o.put("ratesOption" to listOf(obj("title" to "Tempo", "showTitle" to true,
            "rates" to zaeRates.filter { vehicleType.isEmpty() || it.s("type").contains(vehicleType) })))
        o
    }

    fun vehiclesJson(a: Account): List<JsonObject> = a.vehicles.map { v ->
        // Every vehicle carries its usage (the confirm screens read it unguarded); without parking it is inactive.
        pub(v).apply { add("usage", v.get("_usage")?.asJsonObject?.let { usageJson(it) } ?: obj("actived" to false, "renewal" to false, "usageToken" to "")) }
    }

    private fun usageJson(u: JsonObject): JsonObject {
        val t = now()
        val left = ((u.l("end") - t) / 1000).coerceAtLeast(0)
        return obj("usageToken" to u.s("usageToken"), "actived" to (left > 0), "created" to fmt(u.l("start")), "expiration" to fmt(u.l("end")),
            "time" to fmt(u.l("end"), "HH:mm"), "timeLeft" to left.toInt(), "timer" to left, "isIncreasing" to false,
            "timer_subtitle" to "Tempo restante", "ruleTime" to u.l("minutes").toInt(), "price" to u.d("price"),
            "parkingType" to u.s("parkingType"), "parkingDescription" to u.s("description"), "enableDisable" to true, "renewal" to true,
            "situationFlag" to 1, "jorneyStatus" to 1, "wapCode" to 0, "cardCode" to u.s("rateId"),
            "latitude" to u.d("latitude"), "longitude" to u.d("longitude"))
    }

    fun ticketsJson(a: Account): List<JsonObject> = a.tickets.map { tk ->
        val st = tk.s("_state")
        val t = now()
        val station = stations.firstOrNull { it.l("stationId") == tk.l("_station") }
        val (timer, left) = when (st) {
            "TRIP" -> (t - tk.l("_since")) / 1000 to 0L
            "RESERVED" -> (tk.l("_until") - t) / 1000 to (tk.l("_until") - t) / 1000
            else -> 0L to 0L
        }
        pub(tk).put("tripActive" to (st == "TRIP"), "status" to obj("type" to st, "code" to st,
            "stationId" to tk.l("_station"), "stationName" to (station?.s("name") ?: ""), "position" to tk.l("_position"),
            "bikeNumber" to tk.l("_bike"), "timer" to timer, "timeLeft" to left, "showTimer" to (st == "TRIP" || st == "RESERVED"),
            "isIncreasing" to (st == "TRIP")))
    }

    fun cardsJson(a: Account) = a.cards.map { pub(it) }
    fun inboxJson(a: Account) = a.inbox.map { pub(it) }.reversed()

    fun station(id: Long): JsonObject = stations.firstOrNull { it.l("stationId") == id }
        ?: throw Refusal("Estação", "Estação $id não encontrada.")

    /** Status of one dock: AVAILABLE_BIKE, MAINTENANCE_BIKE, RESERVED or EMPTY. */
    fun dockStatus(stationId: Long, pos: Long): String {
        val bike = bikes.firstOrNull { it.l("stationId") == stationId && it.l("position") == pos } ?: return "EMPTY"
        if (bike.b("maintenance")) return "MAINTENANCE_BIKE"
        val reserved = accounts.any { a -> a.tickets.any { it.s("_state") == "RESERVED" && it.l("_station") == stationId && it.l("_position") == pos } }
        return if (reserved) "RESERVED" else "AVAILABLE_BIKE"
    }

    fun stationJson(s: JsonObject, a: Account?): JsonObject {
        val id = s.l("stationId")
        val docks = (1..s.l("capacity")).map { it to dockStatus(id, it) }
        val available = docks.count { it.second == "AVAILABLE_BIKE" }
        val empty = docks.count { it.second == "EMPTY" }
        return obj("stationId" to id, "name" to s.s("name"), "address" to s.s("address"), "latitude" to s.d("latitude"),
            "longitude" to s.d("longitude"), "stationCapacity" to s.l("capacity"), "childrensStation" to s.b("childrensStation"),
            "distance" to "", "isFavoriteStation" to (a?.favorites?.contains(id.toInt()) ?: false),
            "bikeQuantity" to available, "bikeMaintenanceQuantity" to docks.count { it.second == "MAINTENANCE_BIKE" }, "availableSpot" to empty,
            "stationStatus" to when { empty == 0 -> "FULL"; available == 0 -> "EMPTY"; else -> "NORMAL" },
            "position" to docks.map { obj("positionNumber" to it.first, "status" to it.second) })
    }

    /** MapPlot: one station marker per station, labelled with its free bikes. */
    fun mapJson(): JsonObject {
        val markers = stations.map { s ->
            val j = stationJson(s, null)
            obj("marker" to s.s("name"), "latitude" to s.d("latitude"), "longitude" to s.d("longitude"),
                "label" to "${j.l("bikeQuantity")} bicicletas", "intensity" to j.l("bikeQuantity"), "status" to 0)
        }
        fun layer(name: String, m: List<JsonObject>) = obj("show" to m.isNotEmpty(), "nameFilter" to name, "markers" to m, "icon" to "", "activated" to true, "status" to true)
        return obj("plot" to obj("station" to layer("Estações", markers), "bike" to layer("Bicicletas", emptyList()),
            "pos" to layer("Pontos de venda", data.list("pointsOfSale").map { obj("marker" to it.s("name"), "latitude" to it.d("latitude"), "longitude" to it.d("longitude"), "status" to 0) }), "agent" to layer("Agentes", emptyList()), "meters" to layer("Parquímetros", emptyList()),
            "sensor" to layer("Sensores", emptyList()), "kml" to layer("Ciclovias", emptyList()).put("kml" to data.o("kml").s("kml"))))
    }

    fun bikeProjectJson() = data.o("bikeProject").deepCopy().put("rate" to bikeRates, "zaeRates" to bikeRates, "kml" to data.o("kml").deepCopy().put("updated" to false))

    /** The user snapshot every loginResponse carries (the client overwrites all of it). */
    fun snapshot(a: Account, token: String) = obj("user" to userJson(a, token), "vehicles" to vehiclesJson(a),
        "creditCards" to cardsJson(a), "tickets" to ticketsJson(a), "inboxMessages" to inboxJson(a), "rates" to data.o("rates"),
        "problems" to data.o("problems"), "popup" to data.o("popup"), "advertising" to data.o("advertising"),
        "bikeProject" to bikeProjectJson(), "friends" to JsonArray())

    // ---- history ----
    fun addPurchase(a: Account, description: String, amount: Double, payment: String, type: String, card: String = "", at: Long = now()) {
        val id = next()
        a.purchases += obj("id" to id, "date" to fmt(at, "dd/MM/yyyy"), "time" to fmt(at, "HH:mm"), "schedule" to fmt(at),
            "description" to description, "paymentOption" to payment, "price" to money(amount), "type" to type,
            "creditCard" to card, "code" to "P$id", "czad" to "", "tab" to "", "_at" to at)
    }

    private fun stationRef(s: JsonObject) = obj("stationId" to s.l("stationId"), "name" to s.s("name"), "address" to s.s("address"),
        "latitude" to s.d("latitude"), "longitude" to s.d("longitude"))

    fun addBikeRide(a: Account, bike: String, from: JsonObject, to: JsonObject, start: Long, end: Long, canRate: Boolean = true) {
        val id = next()
        a.rides += obj("id" to id, "tokenHistory" to "RIDE-$id", "type" to 2, "vehicleType" to "B", "bikeNumber" to bike, "plate" to "Bike $bike",
            "date" to fmt(start, "dd/MM/yyyy"), "time" to fmt(start, "HH:mm"), "startTime" to fmt(start, "HH:mm"), "endTime" to fmt(end, "HH:mm"),
            "usageTime" to "${(end - start) / MIN} min", "originDate" to fmt(start), "destinationDate" to fmt(end),
            "originStation" to stationRef(from), "destinationStation" to stationRef(to), "location" to from.s("name"),
            "latitude" to from.s("latitude"), "longitude" to from.s("longitude"), "price" to money(0.0), "paymentOption" to "Passe",
            "canRate" to canRate, "rating" to 0, "status" to "FINALIZADA", "description" to "${from.s("name")} → ${to.s("name")}", "_at" to end)
    }

    fun addParkingRide(a: Account, plate: String, type: String, price: Double, payment: String, start: Long, end: Long) {
        val id = next()
        a.rides += obj("id" to id, "tokenHistory" to "RIDE-$id", "type" to 1, "vehicleType" to type, "plate" to plate,
            "date" to fmt(start, "dd/MM/yyyy"), "time" to fmt(start, "HH:mm"), "startTime" to fmt(start, "HH:mm"), "endTime" to fmt(end, "HH:mm"),
            "usageTime" to "${(end - start) / MIN} min", "price" to money(price), "paymentOption" to payment, "canRate" to false,
            "rating" to 0, "status" to "FINALIZADO", "description" to "Estacionamento rotativo", "_at" to end)
    }

    /** `filter`: "0" (or empty) = all, "1" = 24 h, otherwise that many days. */
    fun since(filter: String): Long = filter.toLongOrNull()?.takeIf { it > 0 }?.let { now() - it * DAY } ?: 0L

    /** A notice [a] must acknowledge; returns its callback token. */
    fun addNotice(a: Account, title: String, message: String) =
        "CB-${next()}".also { a.notices += obj("title" to title, "message" to message, "callbackToken" to it) }

    fun inboxMessage(title: String, message: String, at: Long = now()) =
        obj("title" to title, "message" to message, "date" to fmt(at), "action" to false, "actionRedirect" to "", "url" to "")

    fun newTicket(rate: JsonObject, t: Long = now()): JsonObject {
        val id = next()
        val exp = t + rate.l("days") * DAY
        return obj("ticketId" to id, "ticketToken" to "TCK-$id", "ticketType" to rate.s("title"), "ticketTypeCode" to rate.s("rateId"),
            "title" to rate.s("title"), "description" to rate.s("description"), "subtitle" to "Válido até ${fmt(exp)}",
            "created" to fmt(t), "expires" to fmt(exp), "renewType" to if (rate.get("renewable")?.asBoolean == false) "NOT_APPLICABLE" else "OFF", "additionalFee" to false, "childrenTicket" to false,
            "popupTitle" to rate.s("title"), "popupDescription" to rate.s("description"),
            "_state" to "AVAILABLE", "_rateToken" to rate.s("rateToken"), "_expiresAt" to exp)
    }

    // ---- money ----
    fun spend(a: Account, amount: Double, what: String) {
        if (a.balance + 1e-9 < amount) throw Refusal("Saldo insuficiente", "Seu saldo de ${money(a.balance)} não cobre $what (${money(amount)}).")
        a.balance -= amount
    }

    /** Card charges go to the card billing service, which declines unless [GatewayServer.paymentsApproved]. */
    fun chargeCard(a: Account, cardToken: String?, amount: Double, what: String): JsonObject {
        val card = a.cards.firstOrNull { it.s("cardtoken") == cardToken } ?: a.cards.firstOrNull { it.b("defaultCard") } ?: a.cards.firstOrNull()
            ?: throw Refusal("Cartão", "Nenhum cartão cadastrado. Cadastre um cartão para pagar.")
        if (!GatewayServer.paymentsApproved)
            throw Refusal("Pagamento recusado", "A operadora do cartão ${card.s("number").takeLast(4)} recusou a cobrança de ${money(amount)} ($what).")
        return card
    }

    /**
     * Pays [amount] with a payment form: credits ("A"/"CREDITS"/"E") are debited from the balance; a card
     * ("C"/"CARD"/a card token) goes to the card billing service; a slip ("D") must go through ws36.
     * Returns the label written in the purchase row.
     */
    fun pay(a: Account, form: String, cardToken: String?, amount: Double, what: String): String = when {
        form in setOf("A", "CREDITS", "E", "") -> { spend(a, amount, what); "Créditos" }
        form in setOf("C", "CARD", "credit", "debit") || a.cards.any { it.s("cardtoken") == form } ->
            chargeCard(a, cardToken ?: form, amount, what).let { "Cartão ${it.s("number").takeLast(4)}" }
        form == "D" -> throw Refusal("Boleto", "Para pagar com boleto, gere o boleto na tela de pagamento.")
        else -> throw Refusal("Pagamento recusado", "A forma de pagamento $form não aprovou a cobrança de ${money(amount)}.")
    }

    // ---- pages ----
    fun debitPage(id: String): String {
        val p = pending[id] ?: return page("", "Pagamento", "Pagamento não encontrado.")
        if (!p.paid && GatewayServer.paymentsApproved) {
            p.apply()
            p.paid = true
            addPurchase(p.acc, p.what, p.amount, "Cartão de débito", "DEBITO")
        }
        val msg = if (p.paid) "Pagamento de ${money(p.amount)} aprovado." else "Pagamento de ${money(p.amount)} não aprovado pelo banco."
        GatewayServer.log("debit page $id: ${if (p.paid) "paid" else "unpaid"}")
        return page("", "Débito: ${p.what}", "$msg<script>if(window.Android)Android.showToast('$msg');</script>")
    }

    fun page(name: String, title: String = name, text: String? = null): String {
        val body = text?.let { "<h2>$title</h2><p>$it</p>" } ?: data.o("pages").s(name).ifEmpty { "<h2>Página não encontrada</h2>" }
        return "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body>$body</body></html>"
    }

    private val pixel: ByteArray by lazy {
        val img = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, 0xFF1976D2.toInt()) }
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** Profile pictures uploaded with ws19 (image/<globalId>), else a 1x1 placeholder for every image URL. */
    fun image(name: String): ByteArray = accounts.firstOrNull { it.globalId == name.substringBefore('?') }?.picture ?: pixel

    /** The video names streamed (video/<name>), in order. */
    val streamed: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Every video URL streams one second of silence (8 kHz 8-bit mono WAV): the clips themselves can't be had. */
    fun video(name: String): ByteArray {
        streamed += name
        val pcm = ByteArray(8000) { 0x80.toByte() }
        return java.nio.ByteBuffer.allocate(44 + pcm.size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(pcm.size).put(pcm).array()
    }

    fun decodePicture(b64: String): ByteArray? = try { Base64.getMimeDecoder().decode(b64) } catch (e: IllegalArgumentException) { null }
}
