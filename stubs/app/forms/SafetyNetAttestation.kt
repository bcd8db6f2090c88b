// Stand-in for the SafetyNet attestation client (Google Play services, which Robolectric and this build lack).
package app.forms

import android.app.Activity

/**
 * Attestation needs Google Play services on a real device; here the device has none, so the request yields
 * no token, as the app's code treats a device where attestation is unavailable.
 */
class SafetyNetAttestation(private val activity: Activity, private val apiKey: String) {

    fun requestAttestation(): String = ""
}
