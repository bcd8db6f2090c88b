// Stand-in for the app's backend (which can't be had): request handlers for app info, login,
// registration, profile, terms, benefit codes and the chat bot (ws4, ws1, ws12, ws22, ws51, ws27,
// ws16-ws19, ws49, ws23, ws21). Each returns the payload of its reply holder; a Refusal becomes
// the client's error envelope.
package gateway.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun GatewayState.kml(key: String, clientDate: String, dateKey: String) = data.o(key).deepCopy().let {
    // updated=false tells the client its copy is stale: it stores this one and echoes `created` back next time.
    it.put("updated" to (clientDate == it.s("created")), dateKey to it.s("created"))
}

private fun GatewayState.heatMap() = stations.map { s ->
    obj("marker" to s.s("name"), "latitude" to s.d("latitude"), "longitude" to s.d("longitude"),
        "intensity" to stationJson(s, null).d("bikeQuantity"))
}

/** ws4: configuration, countries, catalogues, map, and the user of the stored token (userToken "0" for none). */
internal fun GatewayState.info(r: Req): JsonObject {
    val a = tokens[r.token]
    if (a != null && r.s("firebaseToken").isNotEmpty()) a.firebaseToken = r.s("firebaseToken")
    val o = if (a != null) snapshot(a, r.token) else obj("user" to userJson(null, ""), "vehicles" to JsonArray(),
        "creditCards" to JsonArray(), "tickets" to JsonArray(), "inboxMessages" to JsonArray(), "friends" to JsonArray(),
        "rates" to data.o("rates"), "problems" to data.o("problems"), "popup" to data.o("popup"),
        "advertising" to data.o("advertising"), "bikeProject" to bikeProjectJson())
    return o.put("configuration" to data.o("configuration"), "countries" to data.get("countries"),
        "screenLanguages" to data.get("screenLanguages"), "vehicleType" to data.get("vehicleType"),
        "creditCardBrands" to data.get("creditCardBrands"), "calculator" to data.o("calculator"),
        "kml" to kml("kml", r.s("kmlDate"), "kmlDate"), "kmlZae" to kml("kmlZae", r.s("kmlDateZae"), "kmlDateZae"),
        "map" to mapJson(), "heatMap" to heatMap(), "parkingMeter" to JsonArray(), "agents" to JsonArray(), "pos" to JsonArray(),
        "isBalanceActived" to true, "isWalletRenvavexActived" to false, "isCreditCardActived" to true,
        "isDebitCardActived" to true, "isPaymentSlipActived" to true)
}

/** ws1: login by country code + phone digits + plaintext password (compared against the stored salted hash). */
internal fun GatewayState.login(r: Req): JsonObject {
    val cc = digits(r.s("countryCode"))
    val phone = digits(r.s("login"))
    if (phone.isEmpty() || r.s("userPassword").isEmpty()) throw Refusal("Login", "Informe o telefone e a senha.")
    val a = accounts.firstOrNull { it.countryCode == cc && (it.cellphone == phone || it.countryCode + it.cellphone == phone) }
        ?: throw Refusal("Login", "Não encontramos uma conta com este telefone.")
    if (hash(a.globalId, r.s("userPassword")) != a.passwordHash) throw Refusal("Senha incorreta", "A senha informada não confere.")
    if (r.s("firebaseToken").isNotEmpty()) a.firebaseToken = r.s("firebaseToken")
    return snapshot(a, newToken(a)).put("error" to ok("Bem-vindo(a), ${a.profile.s("name")}!"))
}

private fun GatewayState.checkUnique(self: Account?, cc: String, phone: String, cpf: String, email: String, cnpj: String) {
    for (o in accounts.filter { it !== self }) {
        if (phone.isNotEmpty() && o.countryCode == cc && o.cellphone == phone) throw Refusal("Cadastro", "Este telefone já está cadastrado.")
        if (cpf.isNotEmpty() && o.profile.s("cpf") == cpf) throw Refusal("Cadastro", "Este CPF já está cadastrado.")
        if (email.isNotEmpty() && o.email.equals(email, true)) throw Refusal("Cadastro", "Este e-mail já está cadastrado.")
        if (cnpj.isNotEmpty() && o.profile.s("cnpj") == cnpj) throw Refusal("Cadastro", "Este CNPJ já está cadastrado.")
    }
}

/** ws12: create an account; a phone, CPF, e-mail or CNPJ already registered is refused. */
internal fun GatewayState.register(r: Req): JsonObject {
    val cc = digits(r.s("countryCode")).ifEmpty { "55" }
    val phone = digits(r.s("cellphone"))
    val email = r.s("email")
    val cpf = digits(r.s("cpf"))
    val cnpj = digits(r.s("cnpj"))
    when {
        r.s("name").isEmpty() -> throw Refusal("Cadastro", "Informe o seu nome.")
        phone.length < 8 -> throw Refusal("Cadastro", "Informe um telefone válido.")
        !email.contains('@') -> throw Refusal("Cadastro", "Informe um e-mail válido.")
        r.s("password").length < 4 -> throw Refusal("Cadastro", "A senha deve ter ao menos 4 caracteres.")
    }
    checkUnique(null, cc, phone, cpf, email, cnpj)
    val id = next().toString()
    val a = Account(id, cc, phone, hash(id, r.s("password")), obj("name" to r.s("name"), "email" to email, "cpf" to cpf,
        "cnpj" to cnpj, "isCnpj" to (r.s("iscnpj") == "true"), "dob" to r.s("dob"), "passport" to r.s("passaport"),
        "isEmailValidated" to false, "isCellphoneValidated" to false, "isCpfValidated" to cpf.isNotEmpty(), "isEnableToUpdate" to true,
        "userType" to 1, "globalIdEmpresa" to 0, "imageVersion" to "1", "elderly" to (r.s("elderly") == "1"),
        "advertiseAgreement" to (r.s("advertiseAgreement") == "S"), "enterpriseToken" to r.opt("enterpriseToken"),
        "address" to obj("address" to r.s("street"), "number" to r.s("lot"), "additionalInformation" to
            listOf(r.s("block"), r.s("lot")).filter { it.isNotEmpty() }.joinToString(" / "), "zipcode" to "", "district" to "", "city" to "", "state" to "")))
    a.inbox += inboxMessage("Bem-vindo(a) ao MobFácil", "Sua conta foi criada. Valide seu e-mail e telefone no perfil.")
    accounts += a
    return snapshot(a, newToken(a)).put("error" to ok("Conta criada com sucesso.", "Bem-vindo(a)"))
}

/** ws22: password recovery by e-mail; an unknown e-mail is refused. */
internal fun GatewayState.forgotPassword(r: Req): JsonObject {
    val a = accounts.firstOrNull { r.s("email").isNotEmpty() && it.email.equals(r.s("email"), true) }
        ?: throw Refusal("E-mail não encontrado", "Não há conta cadastrada com o e-mail ${r.s("email")}.")
    return obj("error" to ok("Enviamos para ${a.email} as instruções para criar uma nova senha.", "E-mail enviado"))
}

/** ws51: accept the terms: clears the pending flag (legalAgreement.hasLegal). */
internal fun GatewayState.acceptTerms(r: Req): JsonObject {
    r.acc.pendingTerms = false
    return obj("user" to userJson(r.acc, r.token), "error" to ok("Termos de uso aceitos."))
}

/** ws27: the current user. */
internal fun GatewayState.refreshUser(r: Req) = obj("user" to userJson(r.acc, r.token))

/** ws16: update the profile (an emptied name, e-mail or phone, and duplicates of other accounts, refused). */
internal fun GatewayState.updateProfile(r: Req): JsonObject {
    val a = r.acc
    val phone = digits(r.s("phone"))
    val email = r.s("email")
    val cpf = digits(r.s("cpf")).ifEmpty { a.profile.s("cpf") }
    val cnpj = digits(r.s("cnpj")).ifEmpty { a.profile.s("cnpj") }
    // The client sends every field of the form, so an empty one is a field the user cleared.
    if (r.s("name").isEmpty()) throw Refusal("Perfil", "Informe o seu nome.")
    if (!email.contains('@')) throw Refusal("Perfil", "Informe um e-mail válido.")
    if (phone.length < 8) throw Refusal("Perfil", "Informe um telefone válido.")
    checkUnique(a, a.countryCode, phone, cpf, email, cnpj)
    if (!email.equals(a.email, true)) a.profile.put("isEmailValidated" to false)
    if (phone != a.cellphone) a.profile.put("isCellphoneValidated" to false)
    a.cellphone = phone
    a.profile.put("email" to email, "cpf" to cpf, "cnpj" to cnpj, "name" to r.s("name"),
        "dob" to r.s("dob").ifEmpty { a.profile.s("dob") })
    return snapshot(a, r.token).put("error" to ok("Perfil atualizado."))
}

/** ws17: e-mail validation (the stand-in has no mail server: the address counts as validated). */
internal fun GatewayState.validateEmail(r: Req): JsonObject {
    r.acc.profile.put("isEmailValidated" to true)
    r.acc.inbox += inboxMessage("E-mail validado", "O e-mail ${r.acc.email} foi validado.")
    return snapshot(r.acc, r.token).put("error" to ok("E-mail ${r.acc.email} validado.", "Validação"))
}

/** ws18: phone validation (no SMS gateway: the phone counts as validated). */
internal fun GatewayState.validatePhone(r: Req): JsonObject {
    r.acc.profile.put("isCellphoneValidated" to true)
    return snapshot(r.acc, r.token).put("error" to ok("Telefone ${r.acc.cellphone} validado.", "Validação"))
}

/** ws19: profile picture (base64 JPEG), sent back in user.profileImage as base64 (the client decodes it) and served at image/<globalId>; bumps imageVersion. */
internal fun GatewayState.updatePicture(r: Req): JsonObject {
    val bytes = decodePicture(r.s("profilePicture"))?.takeIf { it.isNotEmpty() } ?: throw Refusal("Foto", "Imagem inválida.")
    val a = r.acc
    a.picture = bytes
    a.profile.put("imageVersion" to ((a.profile.s("imageVersion").toIntOrNull() ?: 0) + 1).toString())
    return snapshot(a, r.token).put("error" to ok("Foto atualizada."))
}

/** ws49: address. */
internal fun GatewayState.updateAddress(r: Req): JsonObject {
    if (digits(r.s("zipcode")).length != 8) throw Refusal("Endereço", "CEP inválido.")
    r.acc.profile.put("address" to obj("zipcode" to digits(r.s("zipcode")), "address" to r.s("address"), "district" to r.s("district"),
        "city" to r.s("city"), "state" to r.s("state"), "number" to r.s("number"), "additionalInformation" to r.s("addInfo")))
    return obj("user" to userJson(r.acc, r.token), "error" to ok("Endereço atualizado."))
}

/** ws23: elderly code (sets the benefit) or promotional code (credits once per user). */
internal fun GatewayState.benefitCode(r: Req): JsonObject {
    val a = r.acc
    val code = r.s("elderlyCode").uppercase()
    val codes = data.o("codes")
    val msg = when {
        codes.get("elderly")?.asJsonArray?.any { it.asString == code } == true -> {
            a.profile.put("elderly" to true)
            "Benefício de idoso ativado."
        }
        codes.o("promo").has(code) -> {
            if (!a.usedCodes.add(code)) throw Refusal("Código promocional", "O código $code já foi usado.")
            val v = codes.o("promo").d(code)
            a.balance += v
            addPurchase(a, "Código promocional $code", v, "Promoção", "BONUS")
            "Você ganhou ${money(v)} em créditos."
        }
        else -> throw Refusal("Código inválido", "O código ${r.s("elderlyCode")} não é válido.")
    }
    return obj("user" to userJson(a, r.token), "error" to ok(msg))
}

/** ws21: the chat bot answers from the rule table: the first rule with a word found in the user's text. */
internal fun GatewayState.chatbot(r: Req): JsonObject {
    val a = tokens[r.token]
    val text = r.s("usertext").lowercase()
    val words = text.split(Regex("[^\\p{L}\\p{N}]+")).toSet()
    val bot = data.o("chatbot")
    val rule = bot.list("rules").firstOrNull { rule ->
        rule.get("words").asJsonArray.any { w -> w.asString.let { if (' ' in it) text.contains(it) else it in words } }
    }
    val answer = (rule?.s("answer") ?: bot.s("default"))
        .replace("{name}", a?.profile?.s("name")?.substringBefore(' ') ?: "")
        .replace("{balance}", a?.let { money(it.balance) } ?: "indisponível")
    return obj("message" to answer)
}
