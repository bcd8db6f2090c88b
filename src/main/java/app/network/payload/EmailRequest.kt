/*
 * Wraps one email string in a single-entry map under the key email.
 */
package app.network.payload

class EmailRequest(
        email: String
) {
    var values: MutableMap<String, String> = HashMap()

    init {
        values["email"] = email

    }

}
