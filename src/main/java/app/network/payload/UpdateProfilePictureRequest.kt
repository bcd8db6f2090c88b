/*
 * Carries a ready-made string map unchanged; as a data class, two instances are equal when their
 * maps are.
 */
package app.network.payload

data class UpdateProfilePictureRequest(
    val map: Map<String, String>
)
