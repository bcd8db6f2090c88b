package app.parking.model

import java.io.Serializable

 /**
  * Serialization keeps the entry name, not code, so renaming an entry breaks stored data.
  */
 enum class PaymentMethod(val code: String): Serializable {
    BOLETO("boleto"),
    CREDIT("credit"),
    BALANCE("balance"),
    DEBIT("debit"),
    DEFAULT("default");

    /** The code, under the name the parking screens read. */
    val value: String
        get() = code
}
