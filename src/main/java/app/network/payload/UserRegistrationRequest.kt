/*
 * Collects eighteen sign-up fields, from identity documents and address parts to consent and
 * tokens, into one string map with one fixed key per constructor argument.
 */
package app.network.payload

/**
 * Every parameter is a String, including flags such as elderly, advertiseAgreement and iscnpj, so
 * their format is whatever text the caller passes; cpf and cnpj are both stored whatever iscnpj
 * holds.
 */
class UserRegistrationRequest(
        name: String,
        email: String,
        cellphone: String,
        cpf: String,
        cnpj: String,
        elderly: String,
        password: String,
        dob: String,
        advertiseAgreement: String,
        enterpriseToken: String,
        street: String,
        block: String,
        lot: String,
        picture: String,
        iscnpj: String,
        countryCode: String,
        passaport: String,
        safetynetToken: String

) {
    /**
     * Holds one entry per parameter; an empty argument is stored as its key with an empty value
     * rather than being dropped.
     */
    var values: MutableMap<String, String> = HashMap()

    init {
        values["name"] = name
        values["email"] = email
        values["cellphone"] = cellphone
        values["cpf"] = cpf
        values["cnpj"] = cnpj
        values["elderly"] = elderly
        values["password"] = password
        values["dob"] = dob
        values["advertiseAgreement"] = advertiseAgreement
        values["enterpriseToken"] = enterpriseToken
        values["street"] = street
        values["block"] = block
        values["lot"] = lot
        values["picture"] = picture
        values["iscnpj"] = iscnpj
        values["safetynetToken"] = safetynetToken
        values["passaport"] = passaport
        values["countryCode"] = countryCode

    }

}
