/*
 * Vehicle kinds keyed by one-letter codes; TRUCK uses D, not T.
 */
package app.parking.model

 enum class VehicleType(val code: String) {
    CAR("C"),
    BIKE("B"),
    MOTO("M"),
    TRUCK("D"),
    STATION("S"),
    FRINGED("F")

}
