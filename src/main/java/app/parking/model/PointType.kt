/*
 * Map point kinds; each label is passed in but not stored.
 */
package app.parking.model

 enum class PointType(label: String)  {
    BIKE("bike"),
    PARQUIMETRO("parquimetro"),
    AGENTE("agente"),
    SENSOR("sensor"),
    POS("pos"),
    KML("KML"),
    STATIONS("stations")


}
