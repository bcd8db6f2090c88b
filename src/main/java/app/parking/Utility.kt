package app.parking

object Utility {
    /** The walking mode of the maps app's navigation intent (google.navigation:...&mode=w). */
    const val TRAVEL_MODE_WALKING = "w"
}
