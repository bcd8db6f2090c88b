// Stand-in for the app's backend (gateway.example), which can't be had: a small HTTP server on
// 127.0.0.1 that answers startSession.aspx and getRequest.aspx the way the client parses them,
// plus the debit-payment page, static pages, images and videos
// that the replies point at. Used by the start command and by the tests.
package gateway.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The stand-in gateway. `GatewayServer(File("stubs/gateway/gateway-data.json")).start(0)` returns the
 * port; [url] is the Retrofit base URL (ends with "/"). Requests run one at a time on one thread, so
 * the in-memory state needs no locking.
 */
class GatewayServer(private val dataFile: File = File(DEFAULT_DATA)) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    lateinit var state: GatewayState
        private set
    var url: String = ""
        private set
    val port: Int get() = server?.address?.port ?: 0

    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        url = "http://127.0.0.1:${http.address.port}/"
        state = GatewayState(JsonParser.parseString(dataFile.readText().replace("{base}", url)).asJsonObject, url)
        http.createContext("/") { ex -> serve(ex) }
        executor = Executors.newSingleThreadExecutor { r -> Thread(r, "gateway-stub").apply { isDaemon = true } }
        http.executor = executor
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val query = parseForm(ex.requestURI.rawQuery ?: "")
            when {
                path.endsWith("startSession.aspx") -> json(ex, startSession(parseForm(body(ex))))
                path.endsWith("getRequest.aspx") -> json(ex, getRequest(parseForm(body(ex))))
                path.endsWith("debit.aspx") -> html(ex, state.debitPage(query["id"] ?: ""))
                path.startsWith("page/") -> html(ex, state.page(path.removePrefix("page/")))
                path.startsWith("img/") || path.startsWith("image/") ->
                    send(ex, "image/png", state.image(path.substringAfter('/')))
                path.startsWith("video/") -> send(ex, "audio/wav", state.video(path.substringAfter('/')))
                else -> send(ex, "text/plain", "not found".toByteArray(), 404)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, "text/plain", (e.message ?: "error").toByteArray(), 500)
        } finally {
            ex.close()
        }
    }

    /** startSession.aspx: a flat map of strings: `sessioId` (sic) plus one identity entry per request code. */
    fun startSession(p: Map<String, String>): Map<String, String> {
        if (p["appId"].isNullOrEmpty()) {
            log("startSession refused: no appId")
            return mapOf("erro" to "Aplicativo não identificado.")
        }
        val id = UUID.randomUUID().toString().replace("-", "")
        state.sessions[id] = p["imei"] ?: ""
        log("startSession appId=${p["appId"]} -> $id")
        return linkedMapOf("sessioId" to id) + (1..54).associate { "ws$it" to "ws$it" }
    }

    /** getRequest.aspx: dispatch on `task` (ws8/ws26) or `wsMethod`; one holder key per reply. */
    fun getRequest(p: Map<String, String>): JsonObject {
        val code = p["task"]?.takeIf { it.isNotEmpty() } ?: p["wsMethod"] ?: ""
        val route = routes[code]
        if (route == null) {
            log("${code.ifEmpty { "(no code)" }} refused: unknown request code")
            // No holder is known for an unknown code: the bare envelope goes out at the top level.
            return envelope(JsonObject(), error(true, "Requisição inválida",
                if (code.isEmpty()) "Sessão não iniciada." else "Serviço $code desconhecido.", 404))
        }
        val (key, handler) = route
        val inner = try {
            if (p["checksum"].isNullOrEmpty()) throw Refusal("Requisição inválida", "Requisição sem checksum.", 400)
            // ws8/ws26 (sent as `task`) carry no session; the others must name one this gateway opened.
            if (p["task"].isNullOrEmpty() && p["sessionId"] !in state.sessions)
                throw Refusal("Sessão expirada", "Sua sessão expirou. Abra o aplicativo novamente.", 401)
            state.tick()
            envelope(handler(state, Req(p, state)), null).also { log("$code ok") }
        } catch (r: Refusal) {
            log("$code refused: ${r.message}")
            envelope(JsonObject(), error(true, r.title, r.message ?: "", r.code))
        }
        return JsonObject().apply { add(key, inner) }
    }

    private fun envelope(o: JsonObject, err: JsonObject?): JsonObject = o.apply {
        if (!has("message")) addProperty("message", "")
        if (err != null) add("error", err) else if (!has("error")) add("error", ok())
    }

    companion object {
        const val DEFAULT_DATA = "stubs/gateway/gateway-data.json"

        /** Billing switch: card charges, bank slips and the debit page answer unpaid unless a test sets this. */
        @JvmStatic
        @Volatile
        var paymentsApproved = false

        fun log(s: String) = println("[gateway] $s")

        // Holder keys. For the holders protocol.md §4.4 lists under several keys, the one key sent is the
        // one the holder classes in src/main/java/app/api/model read (each is named after its class):
        // ApiResponse (ws11, ws23), PaymentResponse (ws27, ws43), TermsResponse (ws49, ws51),
        // RateResponse (ticket codes ws29-31/40/52/53, same key as RateResponseHolder of ws46),
        // BuySubscriptionResponse (ws9), BuyResponse (ws48).
        private const val LOGIN = "loginResponse"
        private const val API_RESPONSE = "ApiResponse"
        private const val PAYMENT_RESPONSE = "PaymentResponse"
        private const val TERMS_RESPONSE = "TermsResponse"
        private const val TICKET_RESPONSE = "RateResponse"
        private const val BUY_SUBSCRIPTION = "BuySubscriptionResponse"
        private const val BUY_RESPONSE = "BuyResponse"
        private const val VEHICLES = "vechicleResponse"
        private const val ACTIVE = "activedVechicleResponse"
        private const val CARDS = "creditCardResponse"
        private const val STATIONS = "stationResponse"
        private const val OPEN_RATES = "openRatesResponse"
        private const val DEBIT = "debitUrlResponse"
        private const val RELEASE = "releaseResponse"
        private const val STATION_HISTORY = "StationHistoryResponse"

        private fun r(key: String, h: GatewayState.(Req) -> JsonObject) = key to h

        val routes: Map<String, Pair<String, GatewayState.(Req) -> JsonObject>> = mapOf(
            "ws4" to r("InfoResponse") { info(it) },
            "ws1" to r(LOGIN) { login(it) },
            "ws12" to r(LOGIN) { register(it) },
            "ws22" to r("NewPasswordResponse") { forgotPassword(it) },
            "ws51" to r(TERMS_RESPONSE) { acceptTerms(it) },
            "ws27" to r(PAYMENT_RESPONSE) { refreshUser(it) },
            "ws16" to r(LOGIN) { updateProfile(it) },
            "ws17" to r(LOGIN) { validateEmail(it) },
            "ws18" to r(LOGIN) { validatePhone(it) },
            "ws19" to r(LOGIN) { updatePicture(it) },
            "ws2" to r(CARDS) { addCard(it) },
            "ws3" to r(CARDS) { cardOperation(it) },
            "ws11" to r(API_RESPONSE) { buyCreditsByCard(it) },
            "ws36" to r("BoletoResponse") { boleto(it) },
            "ws25" to r(DEBIT) { debitOperation(it) },
            "ws42" to r(DEBIT) { debitUpdate(it) },
            "ws39" to r(OPEN_RATES) { payOpenRate(it) },
            "ws38" to r(OPEN_RATES) { listOpenRates(it) },
            "ws5" to r(VEHICLES) { addVehicle(it) },
            "ws6" to r(VEHICLES) { deleteVehicle(it) },
            "ws7" to r("HistoryResponse") { history(it) },
            "ws33" to r(STATION_HISTORY) { usageHistory(it) },
            "ws34" to r(STATION_HISTORY) { rateTrip(it) },
            "ws35" to r("StationPurchaseHistoryResponse") { purchaseHistory(it) },
            "ws28" to r(STATIONS) { stations(it) },
            "ws41" to r(STATIONS) { favoriteStation(it) },
            "ws8" to r(RELEASE) { qrUnlock(it) },
            "ws26" to r(RELEASE) { endTrip(it) },
            "ws13" to r(ACTIVE) { activeVehicles(it.acc) },
            "ws44" to r(ACTIVE) { callbackAck(it) },
            "ws14" to r(VEHICLES) { journey(it) },
            "ws15" to r(VEHICLES) { journey(it) },
            "ws29" to r(TICKET_RESPONSE) { myTickets(it) },
            "ws30" to r(TICKET_RESPONSE) { cancelReservation(it) },
            "ws31" to r(TICKET_RESPONSE) { withdrawBike(it) },
            "ws40" to r(TICKET_RESPONSE) { renewTicket(it) },
            "ws52" to r(TICKET_RESPONSE) { reserveBike(it) },
            "ws53" to r(TICKET_RESPONSE) { reserveBike(it) },
            "ws37" to r("StationInsertProblemResponse") { reportProblem(it) },
            "ws43" to r(PAYMENT_RESPONSE) { payIrregularity(it) },
            "ws54" to r("IrregularityResponse") { irregularityDetails(it) },
            "ws21" to r("chatBotResponse") { chatbot(it) },
            "ws23" to r(API_RESPONSE) { benefitCode(it) },
            "ws46" to r("RateResponse") { ratesFor(it) },
            "ws47" to r("ParkingOptionResponse") { parkingOptions(it) },
            "ws48" to r(BUY_RESPONSE) { startParking(it) },
            "ws49" to r(TERMS_RESPONSE) { updateAddress(it) },
            "ws9" to r(BUY_SUBSCRIPTION) { buySubscription(it) },
        )

        fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

        private fun body(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        private fun json(ex: HttpExchange, o: Any) = send(ex, "application/json; charset=utf-8", gson.toJson(o).toByteArray())
        private fun html(ex: HttpExchange, s: String) = send(ex, "text/html; charset=utf-8", s.toByteArray())
        private fun send(ex: HttpExchange, type: String, b: ByteArray, status: Int = 200) {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(status, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
    }
}

/** Starts the stand-in on the port in args[0] (default 8080; 0 = free port), data file args[1]; blocks. */
fun main(args: Array<String>) {
    val server = GatewayServer(File(args.getOrNull(1) ?: GatewayServer.DEFAULT_DATA))
    server.start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    GatewayServer.log("listening on ${server.url}")
    Thread.currentThread().join()
}
