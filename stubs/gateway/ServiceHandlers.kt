// Stand-in for the app's backend (which can't be had): request handlers for cards, credits,
// payments (card charge, bank slip, debit page), open rates, vehicles and parking, history,
// bike stations, tickets and QR unlock, irregularities and problem reports.
package gateway.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Calendar

// ---- cards (ws2, ws3) ----
private fun luhn(n: String) = n.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> if (d > 9) d - 9 else d } else it } }.sum() % 10 == 0

private fun brandOf(n: String) = when {
    n.startsWith("4") -> "Visa"
    n.take(2).toInt() in 51..55 || n.take(4).toInt() in 2221..2720 -> "Mastercard"
    n.startsWith("34") || n.startsWith("37") -> "Amex"
    else -> "Elo"
}

internal fun GatewayState.addCard(r: Req): JsonObject {
    val a = r.acc
    val num = digits(r.s("creditCardNumber"))
    if (num.length !in 13..19 || !luhn(num)) throw Refusal("Cartão", "Número de cartão inválido.")
    val (mm, yy) = r.s("expires").split('/').map { it.trim().toIntOrNull() ?: 0 } + listOf(0, 0)
    val cal = Calendar.getInstance()
    if (mm !in 1..12 || (2000 + yy) * 12 + mm < cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) + 1) throw Refusal("Cartão", "Validade inválida ou cartão vencido.")
    if (digits(r.s("securityCode")).length !in 3..4) throw Refusal("Cartão", "Código de segurança inválido.")
    val print = hash("card", num)
    if (a.cards.any { it.s("_print") == print }) throw Refusal("Cartão", "Este cartão já está cadastrado.")
    val brand = brandOf(num)
    val default = r.s("defaultCard") == "1" || a.cards.isEmpty()
    if (default) a.cards.forEach { it.put("defaultCard" to false) }
    a.cards += obj("cardtoken" to "CARD-${next()}", "number" to "**** **** **** ${num.takeLast(4)}", "brand" to brand,
        "image" to (data.list("creditCardBrands").firstOrNull { it.s("description") == brand }?.s("imageUrl") ?: "${base}img/card.png"),
        "defaultCard" to default, "isCorporative" to (r.s("isCorporative") == "1"), "_print" to print)
    return obj("creditCard" to cardsJson(a), "error" to ok("Cartão cadastrado."))
}

/** ws3: operation "1" removes the card, "0" makes it the default. */
internal fun GatewayState.cardOperation(r: Req): JsonObject {
    val a = r.acc
    val card = a.cards.firstOrNull { it.s("cardtoken") == r.s("cardToken") } ?: throw Refusal("Cartão", "Cartão não encontrado.")
    val msg = if (r.s("operation") == "1") {
        a.cards.remove(card)
        if (card.b("defaultCard")) a.cards.firstOrNull()?.put("defaultCard" to true)
        "Cartão removido."
    } else {
        a.cards.forEach { it.put("defaultCard" to (it === card)) }
        "Cartão definido como principal."
    }
    return obj("creditCard" to cardsJson(a), "error" to ok(msg))
}

// ---- products: what a slip, a debit page or a payment pays for ----
private class Product(val amount: Double, val what: String, val apply: () -> Unit)

private fun GatewayState.product(a: Account, token: String?): Product? {
    if (token == null) return null
    data.o("calculator").list("values").firstOrNull { it.s("creditToken") == token }?.let { v ->
        return Product(v.d("value"), "Créditos ${money(v.d("value"))}") { a.balance += v.d("value") + v.d("bonus") }
    }
    a.openRates.firstOrNull { it.s("openRatesToken") == token }?.let { o -> return Product(o.d("amount"), o.s("description")) { a.openRates.remove(o) } }
    a.irregularity?.takeIf { it.s("irregularityToken") == token }?.let { irr ->
        return Product(irr.list("items").sumOf { it.d("amount") }, "Irregularidades") { a.irregularity = null }
    }
    bikeRates.firstOrNull { it.s("rateToken") == token || it.s("rateId") == token }?.let { rate ->
        return Product(rate.d("value"), rate.s("title")) { a.tickets += newTicket(rate) }
    }
    zaeRates.firstOrNull { it.s("rateToken") == token || it.s("rateId") == token }?.let { rate ->
        return Product(rate.d("value"), "Créditos de estacionamento") { a.balance += rate.d("value") }
    }
    return null
}

/** ws11: buy credits with a card: the card billing service declines unless payments are approved. */
internal fun GatewayState.buyCreditsByCard(r: Req): JsonObject {
    val a = r.acc
    val p = product(a, r.opt("creditToken"))
        ?: r.s("value").replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }?.let { v -> Product(v, "Créditos ${money(v)}") { a.balance += v } }
        ?: throw Refusal("Créditos", "Valor inválido.")
    val card = chargeCard(a, r.opt("cardToken"), p.amount, p.what)
    p.apply()
    addPurchase(a, p.what, p.amount, "Cartão de crédito", "CREDITO", card.s("number").takeLast(4))
    return obj("user" to userJson(a, r.token), "error" to ok("Compra aprovada. Seu saldo é ${money(a.balance)}."))
}

/** ws36: a bank slip: issued pending; it is paid (and applied) only when payments are approved. */
internal fun GatewayState.boleto(r: Req): JsonObject {
    val a = r.acc
    val p = product(a, r.opt("productToken")) ?: throw Refusal("Boleto", "Produto não encontrado.")
    val id = next()
    val due = now() + (data.o("configuration").s("boletoExpirationDate").toLongOrNull() ?: 3) * DAY
    val cents = Math.round(p.amount * 100).toString().padStart(10, '0')
    val line = ("23790" + id.toString().padStart(12, '0') + "0001" + cents).padEnd(47, '0').take(47)
    val paid = GatewayServer.paymentsApproved
    if (paid) { p.apply(); addPurchase(a, p.what, p.amount, "Boleto", "BOLETO") }
    val slip = obj("title" to "Boleto: ${p.what}", "description" to if (paid) "Pago" else "Aguardando pagamento",
        "value" to money(p.amount), "Valor" to p.amount, "expiration" to fmt(due, "dd/MM/yyyy"), "DataVencimento" to fmt(due, "dd/MM/yyyy"),
        "paymentNumber" to line, "Message" to if (paid) "Pago" else "Pendente")
    a.boletos += slip
    a.inbox += inboxMessage("Boleto gerado", "Boleto de ${money(p.amount)} (${p.what}) com vencimento em ${fmt(due, "dd/MM/yyyy")}: $line")
    return obj("boleto" to slip, "inboxMessages" to inboxJson(a), "error" to ok("Boleto gerado."))
}

private fun GatewayState.debitUrl(a: Account, p: Product): JsonObject {
    val id = "D${next()}"
    pending[id] = Pending(a, p.amount, p.what, p.apply)
    return obj("url" to "${base}debit.aspx?id=$id")
}

/** ws25: debit payment of credits or of a parking activation: the bank's page (debit.aspx) settles it. */
internal fun GatewayState.debitOperation(r: Req): JsonObject {
    val a = r.acc
    val rate = zaeRate(r.opt("rateToken"))
    val v = r.opt("vehicleToken")?.let { findVehicle(a, it) }
    val p = when {
        rate != null && v != null -> Product(rate.d("value"), "Estacionamento ${v.s("licensePlate")}") {
            startUsage(a, v, rate, r.s("parkingType"), r.s("latitude"), r.s("longitude"), "Cartão de débito")
        }
        else -> product(a, r.opt("creditToken")) ?: product(a, r.opt("rateToken"))
            ?: r.s("value").replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }?.let { x -> Product(x, "Créditos ${money(x)}") { a.balance += x } }
            ?: throw Refusal("Débito", "Nada a pagar.")
    }
    return debitUrl(a, p)
}

/** ws42: debit payment of an irregularity or open rate (productToken). */
internal fun GatewayState.debitUpdate(r: Req): JsonObject =
    debitUrl(r.acc, product(r.acc, r.opt("productToken")) ?: throw Refusal("Débito", "Produto não encontrado."))

// ---- open rates (ws38, ws39) ----
internal fun GatewayState.listOpenRates(r: Req) = obj("openRates" to r.acc.openRates.map { pub(it) })

/** ws39: pays an open rate, or (openRatesToken "null") buys the default bike pass, with formPayment. */
internal fun GatewayState.payOpenRate(r: Req): JsonObject {
    val a = r.acc
    val token = r.opt("openRatesToken")
    val p = if (token != null) product(a, token)?.takeIf { a.openRates.any { it.s("openRatesToken") == token } }
        ?: throw Refusal("Tarifa", "Tarifa não encontrada.")
    else product(a, bikeRates.firstOrNull { it.b("defaultRate") }?.s("rateToken"))!!
    val label = pay(a, r.s("formPayment"), r.opt("cardToken"), p.amount, p.what)
    p.apply()
    addPurchase(a, p.what, p.amount, label, if (token != null) "TARIFA" else "PASSE")
    return obj("openRates" to a.openRates.map { pub(it) }, "error" to ok(if (token != null) "Tarifa paga." else "Passe comprado: ${p.what}."))
}

// ---- vehicles and parking ----
internal fun GatewayState.findVehicle(a: Account, key: String?) =
    a.vehicles.firstOrNull { it.s("vehicleToken") == key || it.s("licensePlate").equals(key?.filter { c -> c.isLetterOrDigit() }, true) }

internal fun GatewayState.addVehicle(r: Req): JsonObject {
    val a = r.acc
    val plate = r.s("plate").uppercase().filter { it.isLetterOrDigit() }
    if (!plate.matches(Regex("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}"))) throw Refusal("Veículo", "Placa inválida.")
    if (findVehicle(a, plate) != null) throw Refusal("Veículo", "O veículo $plate já está cadastrado.")
    val vt = data.list("vehicleType").firstOrNull { it.s("image") == r.s("type") || it.s("type") == r.s("type") }
    a.vehicles += obj("vehicleToken" to "VEH-${next()}", "type" to (vt?.s("type") ?: "C"), "vehicleType" to (vt?.s("name") ?: "Carro"),
        "licensePlate" to plate, "model" to r.s("model"), "year" to r.s("year"), "state" to r.s("state"), "city" to r.s("city"),
        "brand" to "", "defaultCar" to a.vehicles.isEmpty(), "lockerVersion" to 0,
        "parkMessage" to obj("title" to "", "message" to "", "hasMessage" to false, "sendRequest" to false))
    return obj("vehicles" to vehiclesJson(a), "error" to ok("Veículo $plate cadastrado."))
}

internal fun GatewayState.deleteVehicle(r: Req): JsonObject {
    val a = r.acc
    val v = findVehicle(a, r.opt("vehicleToken")) ?: findVehicle(a, r.opt("plate")) ?: throw Refusal("Veículo", "Veículo não encontrado.")
    if (v.has("_usage")) throw Refusal("Veículo", "O veículo está com estacionamento ativo.")
    a.vehicles.remove(v)
    if (v.b("defaultCar")) a.vehicles.firstOrNull()?.put("defaultCar" to true)
    return obj("vehicles" to vehiclesJson(a), "error" to ok("Veículo removido."))
}

/** ws14/ws15: journeys are not kept; the reply carries the user's vehicles. */
internal fun GatewayState.journey(r: Req) = obj("vehicles" to vehiclesJson(r.acc))

/** A parking rate by its token or, as ConfirmBuyZaeActivity sends it, by its id. */
internal fun GatewayState.zaeRate(token: String?) = zaeRates.firstOrNull { it.s("rateToken") == token || it.s("rateId") == token }

internal fun GatewayState.ratesFor(r: Req): JsonObject {
    val type = findVehicle(r.acc, r.opt("vehicleToken"))?.s("type")
    return obj("rates" to obj("zaeRates" to zaeRates.filter { type == null || it.s("type").contains(type) }, "bikeRates" to bikeRates))
}

internal fun GatewayState.parkingOptions(r: Req) =
    obj("paymentOption" to paymentOptions(r.acc, findVehicle(r.acc, r.opt("vehicleToken"))?.s("type") ?: ""))

/** Starts the vehicle's parking, or extends the one running. */
internal fun GatewayState.startUsage(a: Account, v: JsonObject, rate: JsonObject, type: String, lat: String, lng: String, payment: String): JsonObject {
    val t = now()
    val u = v.get("_usage")?.asJsonObject
    if (u != null) return u.put("end" to u.l("end") + rate.l("minutes") * MIN, "minutes" to u.l("minutes") + rate.l("minutes"),
        "price" to u.d("price") + rate.d("value"), "parkingType" to type, "rateId" to rate.s("rateId"))
    return obj("usageToken" to "USE-${next()}", "start" to t, "end" to t + rate.l("minutes") * MIN, "minutes" to rate.l("minutes"),
        "price" to rate.d("value"), "parkingType" to type, "description" to rate.s("title"), "payment" to payment, "rateId" to rate.s("rateId"),
        "latitude" to (lat.toDoubleOrNull() ?: 0.0), "longitude" to (lng.toDoubleOrNull() ?: 0.0)).also { v.add("_usage", it) }
}

/** ws48: activate/renew parking with a payment option (credits debited for real; card to the billing service). */
internal fun GatewayState.startParking(r: Req): JsonObject {
    val a = r.acc
    val rate = zaeRate(r.s("rateToken")) ?: throw Refusal("Estacionamento", "Tarifa não encontrada.")
    val v = findVehicle(a, r.opt("vehicleToken")) ?: throw Refusal("Estacionamento", "Veículo não encontrado.")
    if (!rate.s("type").contains(v.s("type"))) throw Refusal("Estacionamento", "A tarifa ${rate.s("title")} não vale para este veículo.")
    val what = "Estacionamento ${v.s("licensePlate")} (${rate.s("title")})"
    // The newer screen names its payment option (paymentToken), ConfirmBuyZaeActivity its form (formPayment).
    val label = pay(a, r.opt("paymentToken") ?: r.s("formPayment"), r.opt("cardToken"), rate.d("value"), what)
    val u = startUsage(a, v, rate, r.s("parkingType"), r.s("latitude"), r.s("longitude"), label)
    addPurchase(a, what, rate.d("value"), label, "ESTACIONAMENTO")
    return obj("user" to userJson(a, r.token), "vehicles" to vehiclesJson(a),
        "error" to ok("Estacionamento de ${v.s("licensePlate")} ativo até ${fmt(u.l("end"), "HH:mm")}."))
}

// ---- history (ws7, ws33, ws34, ws35) ----
private fun rows(list: List<JsonObject>, since: Long) = list.filter { it.l("_at") >= since }.sortedByDescending { it.l("_at") }.map { pub(it) }

internal fun GatewayState.history(r: Req) = since(r.s("filter")).let {
    obj("usageHistory" to rows(r.acc.rides, it), "purchaseHistory" to rows(r.acc.purchases, it))
}

internal fun GatewayState.usageHistory(r: Req): JsonObject {
    val trips = rows(r.acc.rides.filter { it.s("vehicleType") == "B" }, since(r.s("filter")))
    return obj("usageHistory" to trips, "footerText" to "${trips.size} viagem(ns) no período")
}

internal fun GatewayState.rateTrip(r: Req): JsonObject {
    val ride = r.acc.rides.firstOrNull { it.s("tokenHistory") == r.s("tokenHistory") } ?: throw Refusal("Avaliação", "Viagem não encontrada.")
    val stars = r.s("rating").toFloatOrNull()?.toInt()?.takeIf { it in 0..5 } ?: throw Refusal("Avaliação", "Nota inválida.")
    if (!ride.b("canRate")) throw Refusal("Avaliação", "Esta viagem já foi avaliada.")
    ride.put("rating" to stars, "canRate" to false)
    return usageHistory(r).put("error" to ok("Obrigado pela avaliação!"))
}

internal fun GatewayState.purchaseHistory(r: Req) = obj("purchaseHistory" to rows(r.acc.purchases, since(r.s("filter"))))

// ---- stations (ws28, ws41) ----
internal fun GatewayState.stations(r: Req): JsonObject {
    val a = tokens[r.token]
    val id = r.opt("stationId")?.toLongOrNull()
    return obj("stations" to (if (id != null) listOf(station(id)) else stations).map { stationJson(it, a) })
}

internal fun GatewayState.favoriteStation(r: Req): JsonObject {
    val id = station(r.s("stationId").toLongOrNull() ?: 0).l("stationId").toInt()
    if (r.s("like") == "true") r.acc.favorites += id else r.acc.favorites -= id
    return obj("stations" to stations.map { stationJson(it, r.acc) })
}

// ---- tickets, reservations, trips (ws29, ws30, ws31, ws40, ws52, ws53, ws8, ws26, ws13) ----
private fun GatewayState.ticketPayload(r: Req, msg: String? = null) =
    obj("tickets" to ticketsJson(r.acc), "user" to userJson(r.acc, r.token)).apply { if (msg != null) put("error" to ok(msg)) }

private fun ticket(r: Req) = r.acc.tickets.firstOrNull { it.s("ticketToken") == r.s("ticketToken") } ?: throw Refusal("Passe", "Passe não encontrado.")

internal fun GatewayState.myTickets(r: Req): JsonObject {
    if (r.s("firebaseToken").isNotEmpty()) r.acc.firebaseToken = r.s("firebaseToken")
    return ticketPayload(r)
}

internal fun GatewayState.renewTicket(r: Req): JsonObject {
    val on = r.s("renew") == "true"
    if (ticket(r).s("renewType") == "NOT_APPLICABLE") throw Refusal("Renovação", "Este passe não permite renovação automática.")
    ticket(r).put("renewType" to if (on) "ON" else "OFF")
    return ticketPayload(r, if (on) "Renovação automática ativada." else "Renovação automática desativada.")
}

internal fun GatewayState.cancelReservation(r: Req): JsonObject {
    val tk = ticket(r)
    if (tk.s("_state") != "RESERVED") throw Refusal("Reserva", "Este passe não tem reserva.")
    tk.put("_state" to "AVAILABLE", "_station" to 0, "_position" to 0, "_bike" to 0)
    return ticketPayload(r, "Reserva cancelada.")
}

private fun GatewayState.dockedBike(station: Long, pos: Long) = bikes.first { it.l("stationId") == station && it.l("position") == pos }

/** The dock to use: the one asked for, else the ticket's reserved dock, else the first free bike. */
private fun GatewayState.pickDock(r: Req, tk: JsonObject): Pair<JsonObject, Long> {
    val s = station(r.s("stationId").toLongOrNull() ?: tk.l("_station"))
    val id = s.l("stationId")
    val mine = tk.s("_state") == "RESERVED" && tk.l("_station") == id
    val pos = r.opt("positionNumber")?.toLongOrNull() ?: (if (mine) tk.l("_position") else null)
        ?: (1..s.l("capacity")).firstOrNull { dockStatus(id, it) == "AVAILABLE_BIKE" }
        ?: throw Refusal("Estação", "Não há bicicletas disponíveis na estação ${s.s("name")}.")
    val st = dockStatus(id, pos)
    if (!(st == "AVAILABLE_BIKE" || (st == "RESERVED" && mine && tk.l("_position") == pos)))
        throw Refusal("Estação", "A posição $pos da estação ${s.s("name")} não tem bicicleta disponível.")
    return s to pos
}

private fun usable(tk: JsonObject, a: Account) {
    if (a.tickets.any { it.s("_state") == "TRIP" }) throw Refusal("Viagem", "Você já está em uma viagem.")
    if (tk.s("_state") !in setOf("AVAILABLE", "RESERVED")) throw Refusal("Passe", "Este passe não está disponível (${tk.s("_state")}).")
}

/** ws52/ws53: reserve a bike for 10 minutes. */
internal fun GatewayState.reserveBike(r: Req): JsonObject {
    val tk = ticket(r)
    usable(tk, r.acc)
    val (s, pos) = pickDock(r, tk)
    val until = now() + 10 * MIN
    tk.put("_state" to "RESERVED", "_station" to s.l("stationId"), "_position" to pos, "_bike" to dockedBike(s.l("stationId"), pos).l("bikeNumber"), "_until" to until)
    return ticketPayload(r, "Bicicleta ${tk.l("_bike")} reservada na posição $pos da estação ${s.s("name")} até ${fmt(until, "HH:mm")}.")
}

private fun GatewayState.startTrip(tk: JsonObject, bike: JsonObject, a: Account) {
    tk.put("_state" to "TRIP", "_since" to now(), "_bike" to bike.l("bikeNumber"), "_station" to bike.l("stationId"), "_position" to bike.l("position"))
    bike.put("stationId" to 0, "position" to 0, "_trip" to a.globalId)
}

/** ws31: withdraw a bike from a dock (the reserved one, or the one asked for). */
internal fun GatewayState.withdrawBike(r: Req): JsonObject {
    val tk = ticket(r)
    usable(tk, r.acc)
    val (s, pos) = pickDock(r, tk)
    startTrip(tk, dockedBike(s.l("stationId"), pos), r.acc)
    return ticketPayload(r, "Retire a bicicleta ${tk.l("_bike")} da posição $pos.")
}

private fun GatewayState.tripBikes(a: Account) = bikes.filter { it.s("_trip") == a.globalId }.map { b ->
    obj("vehicleToken" to "BIKE-${b.l("bikeNumber")}", "type" to "B", "vehicleType" to "Bicicleta", "licensePlate" to b.l("bikeNumber").toString(),
        "model" to "Bicicleta ${b.l("bikeNumber")}", "mac" to b.s("mac"), "macAddress" to b.s("mac"), "qrCode" to b.s("qrCode"),
        "lockerVersion" to 1, "defaultCar" to false, "usage" to a.tickets.first { it.s("_state") == "TRIP" && it.l("_bike") == b.l("bikeNumber") }.let {
            obj("actived" to true, "usageToken" to it.s("ticketToken"), "jorneyStatus" to 3, "timer" to (now() - it.l("_since")) / 1000) })
}

/** ws8: QR unlock: the bike with that QR code starts a trip on the ticket; the reply carries the bike (mac, qrCode). */
internal fun GatewayState.qrUnlock(r: Req): JsonObject {
    val a = r.acc
    val qr = digits(r.s("QRCode"))
    val bike = bikes.firstOrNull { it.s("qrCode") == qr } ?: throw Refusal("QR code", "QR code $qr não reconhecido.")
    // The user's own bike mid-trip: the lock opens again, the trip goes on.
    if (bike.s("_trip") == a.globalId) return release(a, "Bicicleta ${bike.l("bikeNumber")} liberada novamente.")
    if (bike.has("_trip")) throw Refusal("Bicicleta", "A bicicleta ${bike.l("bikeNumber")} já está em uso.")
    if (bike.b("maintenance")) throw Refusal("Bicicleta", "A bicicleta ${bike.l("bikeNumber")} está em manutenção.")
    val tk = a.tickets.firstOrNull { it.s("ticketId") == r.s("ticketId") }
        ?: a.tickets.firstOrNull { it.s("_state") == "RESERVED" } ?: a.tickets.firstOrNull { it.s("_state") == "AVAILABLE" }
        ?: throw Refusal("Passe", "Você não tem um passe válido. Compre um passe para usar as bicicletas.")
    usable(tk, a)
    val st = dockStatus(bike.l("stationId"), bike.l("position"))
    if (st == "RESERVED" && !(tk.s("_state") == "RESERVED" && tk.l("_bike") == bike.l("bikeNumber")))
        throw Refusal("Bicicleta", "A bicicleta ${bike.l("bikeNumber")} está reservada.")
    startTrip(tk, bike, a)
    return release(a, "Bicicleta ${bike.l("bikeNumber")} liberada. Boa viagem!")
}

private fun GatewayState.release(a: Account, message: String) =
    obj("tickets" to ticketsJson(a), "vehicles" to vehiclesJson(a) + tripBikes(a), "error" to ok(message))

/** ws26: ends the trip named by usageToken (ticket token or bike number; "null" = the running one): docks the bike, records the ride. */
internal fun GatewayState.endTrip(r: Req): JsonObject {
    val a = r.acc
    val key = r.opt("usageToken")
    val tk = a.tickets.firstOrNull { it.s("_state") == "TRIP" && (key == null || it.s("ticketToken") == key || it.s("_bike") == key) }
        ?: throw Refusal("Viagem", "Nenhuma viagem em andamento.")
    val bike = bikes.first { it.l("bikeNumber") == tk.l("_bike") }
    val from = station(tk.l("_station"))
    val to = (listOf(from) + stations).firstOrNull { s -> (1..s.l("capacity")).any { dockStatus(s.l("stationId"), it) == "EMPTY" } }
        ?: throw Refusal("Viagem", "Nenhuma estação com vaga livre.")
    val pos = (1..to.l("capacity")).first { dockStatus(to.l("stationId"), it) == "EMPTY" }
    bike.put("stationId" to to.l("stationId"), "position" to pos)
    bike.remove("_trip")
    addBikeRide(a, bike.l("bikeNumber").toString(), from, to, tk.l("_since"), now())
    tk.put("_state" to "AVAILABLE", "_station" to 0, "_position" to 0, "_bike" to 0)
    return obj("tickets" to ticketsJson(a), "vehicles" to vehiclesJson(a), "error" to ok("Viagem encerrada na estação ${to.s("name")}."))
}

/** ws13; a notice waiting for the user's acknowledgement goes out as the error, with its callbackToken. */
internal fun GatewayState.activeVehicles(a: Account) = obj("vehicles" to vehiclesJson(a).filter { it.o("usage").b("actived") },
    "bikes" to tripBikes(a), "tickets" to ticketsJson(a), "agents" to JsonArray(), "map" to mapJson(), "heatMap" to JsonArray()).apply {
    a.notices.firstOrNull()?.let { n -> put("error" to error(true, n.s("title"), n.s("message")).apply { o("message").put("callbackToken" to n.s("callbackToken")) }) }
}

/** ws44: acknowledgement of an error dialog's callbackToken (sent with globalid only): the notice is done, and the active vehicles come back as for ws13. */
internal fun GatewayState.callbackAck(r: Req): JsonObject {
    callbacks += r.s("callbackToken")
    val a = accounts.firstOrNull { it.globalId == r.s("globalid") } ?: throw Refusal("Alerta", "Usuário não encontrado.")
    a.notices.removeAll { it.s("callbackToken") == r.s("callbackToken") }
    return activeVehicles(a)
}

/** ws9: buy a bike pass (typeCode = rateId) after checking the password; card if cardToken, else credits. */
internal fun GatewayState.buySubscription(r: Req): JsonObject {
    val a = r.acc
    if (hash(a.globalId, r.s("userPassword")) != a.passwordHash) throw Refusal("Senha incorreta", "A senha informada não confere.")
    val rate = bikeRates.firstOrNull { it.s("rateId") == r.s("typeCode") } ?: throw Refusal("Passe", "Passe não encontrado.")
    val label = pay(a, if (r.opt("cardToken") != null) "C" else "A", r.opt("cardToken"), rate.d("value"), rate.s("title"))
    a.tickets += newTicket(rate)
    addPurchase(a, rate.s("title"), rate.d("value"), label, "PASSE")
    return obj("items" to JsonArray(), "tickets" to ticketsJson(a), "user" to userJson(a, r.token), "error" to ok("Passe comprado: ${rate.s("title")}."))
}

// ---- irregularities and problems (ws54, ws43, ws37) ----
internal fun GatewayState.irregularityDetails(r: Req) = obj("irregularity" to irregularityJson(r.acc),
    "layout" to data.o("irregularityLayout"), "paymentOption" to paymentOptions(r.acc, null))

/** ws43: pays an irregularity (or open rate) with the chosen payment option. */
internal fun GatewayState.payIrregularity(r: Req): JsonObject {
    val a = r.acc
    val p = product(a, r.opt("productToken"))?.takeIf { r.s("productToken") == a.irregularity?.s("irregularityToken") || a.openRates.any { it.s("openRatesToken") == r.s("productToken") } }
        ?: throw Refusal("Pagamento", "Não há débito com este código.")
    val form = r.s("formPaymentToken")
    val label = pay(a, form, form.takeIf { t -> a.cards.any { it.s("cardtoken") == t } }, p.amount, p.what)
    p.apply()
    addPurchase(a, p.what, p.amount, label, "IRREGULARIDADE")
    return obj("user" to userJson(a, r.token), "error" to ok("Pagamento de ${money(p.amount)} realizado."))
}

internal fun GatewayState.reportProblem(r: Req): JsonObject {
    val a = r.acc
    val ids = Regex("\\d+").findAll(r.s("listIssues")).map { it.value.toInt() }.toList()
    if (ids.isEmpty() && r.s("description").isEmpty()) throw Refusal("Problema", "Selecione ao menos um problema ou descreva o ocorrido.")
    val known = data.o("bikeProject").list("problems").flatMap { it.list("items") }.map { it.l("Id").toInt() }
    ids.firstOrNull { it !in known }?.let { throw Refusal("Problema", "Problema $it desconhecido.") }
    val n = next()
    a.problems += obj("protocol" to n, "issues" to ids, "description" to r.s("description"), "station" to r.s("stationNumber"),
        "bike" to r.s("positionNumber"), "ticketToken" to r.s("ticketToken"), "_at" to now())
    return obj("error" to ok("Problema registrado. Protocolo nº $n.", "Obrigado"))
}
