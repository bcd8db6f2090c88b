/*
 * Exercises bike unlocking by scanned or typed code, and a lock test screen, with Bluetooth
 * simulated through Robolectric's adapter, device and GATT shadows. LockRadio intercepts
 * connectGatt on its device, installs a wrapping callback that passes each event to the app's
 * callback through posts on the main looper, and lets a StandInBikeLock answer written commands.
 * advertise feeds the lock's record to the LE scans that are running. Tests reach the map, tap a
 * card button to start QrCodeActivity, feed it a decoded result or a typed code, and then check
 * the stub's ticket state, the lock, and the activity result. Posted callbacks make the tests wait
 * with runUntil.
 */
package br.com.renvavex.plataformamobc

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.ble.lock.BikeBluetoothUtil
import app.ble.lock.StandInBikeLock
import app.forms.AppConstants
import app.map.MapFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bikebluetooth.BikeBluetoothActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The radio between the phone and a stand-in lock: connectGatt to [mac] reaches [lock], which offers the
 * lock service, answers each written command with a notification, and delivers every callback later on
 * the main thread, as the platform does. A lock out of range is neither seen by a scan nor answers a connection.
 */
private class LockRadio(val mac: String, val lock: StandInBikeLock = StandInBikeLock(), val inRange: Boolean = true) {
    /**
     * Posting through this handler runs each callback later on the main thread rather than inside
     * the app's call.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * The default adapter, so the shadow settings below apply to the adapter the app also gets.
     */
    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val device = adapter.getRemoteDevice(mac)

    init {
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName("stand-in lock")
        // The interceptor runs on each connectGatt to this device. Out of range it does nothing,
        // so the app's connection attempt never gets an answer.
        shadowOf(device).setGattConnectionInterceptor { gatt -> if (inRange) attach(gatt) }
    }

    private fun attach(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        // The app's own callback, captured before setGattCallback below replaces it with the
        // wrapper.
        val app = shadow.gattCallback
        val service = BluetoothGattService(BikeBluetoothUtil.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(BikeBluetoothUtil.READ_DATA_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // The notify characteristic carries the client configuration descriptor, so the app can
        // switch notifications on by writing it.
        notify.addDescriptor(BluetoothGattDescriptor(BikeBluetoothUtil.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        service.addCharacteristic(BluetoothGattCharacteristic(BikeBluetoothUtil.WRITE_DATA_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        // A call is skipped if the connection was closed by the time the post runs, so a closed
        // connection receives nothing further.
        fun later(call: () -> Unit) { main.post { if (!shadow.isClosed) call() } }
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = later { app.onConnectionStateChange(g, status, state) }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = later { app.onServicesDiscovered(g, status) }
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = later { app.onDescriptorWrite(g, d, status) }
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // The answer is computed at write time, so the lock's state changes even if the
                // connection closes before the callbacks run.
                val reply = lock.answer(c.value)
                // The write acknowledgement is posted before the reply, so the app always sees the
                // acknowledgement first.
                later { app.onCharacteristicWrite(g, c, status) }
                // notify.value is set before the callback, so reading the characteristic gives the
                // same bytes as the reply.
                if (reply != null) later { notify.value = reply; app.onCharacteristicChanged(g, notify, reply) }
            }
        })
        // The connection is reported only after services and callbacks are in place, and also
        // through a post.
        later { shadow.notifyConnection(mac) }
    }

    /** The lock's advertisement, to every running LE scan: its six MAC bytes, then zeros. */
    fun advertise(rssi: Int = -58) {
        val record = byteArrayOf(0x02, 0x01, 0x06, 0x0D, 0xFF.toByte(), 0x4A, 0x4D) +
            mac.split(':').map { it.toInt(16).toByte() }.toByteArray() + ByteArray(8)
        // The callbacks are copied with toList, so a scan that stops inside onLeScan does not
        // disturb the loop. Out of range, no scan sees anything.
        if (inRange) shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, rssi, record) }
    }
}

@RunWith(RobolectricTestRunner::class)
class QrUnlockTest {

    /**
     * The stub's session record for the stored login.
     */
    private fun ana(host: AppHost) = host.gateway.state.tokens.getValue("tok-ana-1001")
    /**
     * single() fails unless the session holds exactly one ticket.
     */
    private fun ticketState(host: AppHost) = ana(host).tickets.single().get("_state").asString

    /** Ana's main screen, camera and storage granted; [button] on the map's card starts the scanner for a result. */
    private fun openScanner(host: AppHost, button: Int = R.id.tv_unlock_new_bike, kept: Boolean = true, granted: Boolean = true): Pair<MainActivity, QrCodeActivity> {
        // Skipped when granted is false, so the scanner has to deal with missing camera
        // permission.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT)
        val main = host.anaOnMain(kept)
        val map = main.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        var view: View? = null
        // The card's button appears asynchronously and is polled until it is shown.
        check(host.runUntil { view = map.viewRoot.findViewById(button); view?.isShown == true })
        view!!.performClick()
        return main to host.runUntilScreen(QrCodeActivity::class.java)
    }

    /** "Digitar código": the code typed into the manual entry dialog, confirmed with OK. */
    private fun typeCode(host: AppHost, qr: QrCodeActivity, code: String) {
        // Opens the manual entry dialog.
        qr.findViewById<View>(R.id.button_unlock).performClick()
        val dialog = host.latestDialog as AlertDialog
        dialog.findViewById<EditText>(R.id.edit_text_insert_mac_popup)!!.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun withoutTheCameraTheScannerExplainsOnceAndAsksOnOk() = AppHost().use { host ->
        val (_, qr) = openScanner(host, granted = false)
        // Exactly one explanation dialog is showing, and no permission has been requested yet.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        assertNull(shadowOf(qr).lastRequestedPermission)
        (host.latestDialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The permission request is only made after posted work runs, hence the idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(qr).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
    }

    @Test
    fun scannedCodeFromThePassCardReleasesTheBikeAndOpensItsBluetoothLock() = AppHost().use { host ->
        val radio = LockRadio("C8:FD:19:00:03:01")
        val (main, qr) = openScanner(host, kept = false)
        // The camera decodes the sticker on bike 301; the scanner keeps its digits.
        (qr as ZXingScannerView.ResultHandler).handleResult(Result("https://bike.example/b/3001", null, null, BarcodeFormat.QR_CODE))
        val confirm = host.latestDialog as MaterialDialog
        assertTrue(AppHost.visibleTexts(confirm.window!!.decorView).contains("Deseja liberar a bicicleta 3001?"))
        confirm.getActionButton(DialogAction.POSITIVE).performClick()

        assertTrue(host.runUntil { qr.isFinishing })
        // The lock reported itself open, and the scanner closed its connection to it.
        assertTrue(radio.lock.open)
        // The scanner drops its connection to the lock once done.
        assertNull(qr.bikeBluetoothUtil.gatt)
        assertEquals("TRIP", ticketState(host))
        // Bike 301's trip field holds the account's globalId.
        assertEquals(ana(host).globalId, host.gateway.state.bikes.first { it.get("bikeNumber").asInt == 301 }.get("_trip").asString)
        // Robolectric does not route the result itself, so the scanner's result is handed to the
        // main screen by hand.
        shadowOf(main).receiveResult(qr.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        // The condition never holds, so this only lets pending work run before the toast is read.
        host.runUntil(1) { false }
        assertEquals("Bicicleta liberada com sucesso!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun typedUnknownCodeIsRefusedByTheGateway() = AppHost().use { host ->
        val (_, qr) = openScanner(host)
        typeCode(host, qr, "9999")
        assertTrue(host.runUntil { host.latestDialog is MaterialDialog })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("QR code 9999 não reconhecido."))
        assertFalse(qr.isFinishing)
        // The ticket stays AVAILABLE after a refused code.
        assertEquals("AVAILABLE", ticketState(host))
    }

    @Test
    fun closingTheScannerDropsTheReleaseItAskedFor() = AppHost().use { host ->
        LockRadio("C8:FD:19:00:03:01", inRange = false)
        val (_, qr) = openScanner(host, kept = false)
        (qr as ZXingScannerView.ResultHandler).handleResult(Result("https://bike.example/b/3001", null, null, BarcodeFormat.QR_CODE))
        (host.latestDialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        host.destroy(qr)
        host.runUntil(2) { false }
        // A scanner destroyed mid-release ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).resultCode)
    }

    @Test
    fun lockOutOfRangeStillReturnsTheGatewaysReleaseAfterASecond() = AppHost().use { host ->
        val radio = LockRadio("C8:FD:19:00:03:02", inRange = false)
        val (_, qr) = openScanner(host)
        val typed = SystemClock.uptimeMillis()
        typeCode(host, qr, "3002")
        assertTrue(host.runUntil { qr.isFinishing })
        // The scanner waits at least 1000 ms for the lock before finishing with the gateway's
        // answer.
        assertTrue(SystemClock.uptimeMillis() - typed >= 1000)
        assertEquals("TRIP", ticketState(host))
        // The lock never opened, yet the result is OK and carries the release message.
        assertFalse(radio.lock.open)
        assertEquals(Activity.RESULT_OK, shadowOf(qr).resultCode)
        assertEquals("Bicicleta liberada com sucesso!", shadowOf(qr).resultIntent.getStringExtra(AppConstants.EXTRA_UNLOCK_MESSAGE))
    }

    @Test
    fun theTripCardsUnlockOpensTheLockAgainMidTrip() = AppHost().use { host ->
        host.gateway.getRequest(mapOf("task" to "ws8", "checksum" to "-", "userToken" to "tok-ana-1001", "globalid" to "1001", "QRCode" to "3001"))
        val radio = LockRadio("C8:FD:19:00:03:01")
        val (_, qr) = openScanner(host, R.id.tv_unlock_journey, kept = false)
        typeCode(host, qr, "3001")
        assertTrue(host.runUntil { qr.isFinishing })
        assertTrue(radio.lock.open)
        assertEquals("TRIP", ticketState(host))
        // Unlocking again adds a second ride.
        assertEquals(2, ana(host).rides.size)
    }

    /** The lock test screen (no menu reaches it) with Bluetooth LE on; the stand-in lock has the MAC it looks for. */
    private fun openLockTest(host: AppHost, radio: LockRadio): BikeBluetoothActivity {
        // Without the Bluetooth LE feature the screen would have nothing to scan with.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val screen = host.start(BikeBluetoothActivity::class.java)
        // Advertised after the screen starts, so its scan is already registered.
        radio.advertise()
        host.runUntil(1) { false }
        return screen
    }

    @Test
    fun lockTestScreenFindsConnectsAndOpensTheLock() = AppHost().use { host ->
        val radio = LockRadio("C4:A8:28:09:BE:14")
        val screen = openLockTest(host, radio)
        assertTrue(screen.infoText.text.endsWith("Bluetooth address:C4:A8:28:09:BE:14"))

        screen.findViewById<View>(R.id.button_connection).performClick()
        // Waits for the lock's answer to the connection, shown as hex on the screen.
        assertTrue(host.runUntil { screen.outHexText.text.startsWith("0602041a2b3c4d") })
        assertEquals("The connection", screen.stateText.text)

        screen.findViewById<View>(R.id.button_down).performClick()
        assertTrue(host.runUntil { ShadowToast.getTextOfLatestToast() == "successful" })
        // The command written to open the lock, shown in hex.
        assertEquals("0501063030303030301a2b3c4d000000", screen.inHexText.text)
        // The screen counts each operation it performs.
        assertTrue(screen.infoText.text.contains("Operation frequency:1"))
        assertTrue(radio.lock.open)

        // Leaving the screen closes the connection.
        val gatt = screen.mBluetoothGatt
        // Destroying the screen must close its GATT connection.
        host.destroy(screen)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun lockTestScreenWithTheLockOutOfRange() = AppHost().use { host ->
        val radio = LockRadio("C4:A8:28:09:BE:14", inRange = false)
        val screen = openLockTest(host, radio)
        screen.findViewById<View>(R.id.button_connection).performClick()
        // With no lock seen, the click reports "No equipment" at once and the state text stays
        // empty.
        assertEquals("No equipment", ShadowToast.getTextOfLatestToast())
        host.runUntil(1) { false }
        assertEquals("", screen.stateText.text.toString())
        assertFalse(radio.lock.open)

        // Leaving the screen stops the scan that is still looking for the lock.
        assertFalse(shadowOf(radio.adapter).leScanCallbacks.isEmpty())
        host.destroy(screen)
        assertTrue(shadowOf(radio.adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun lockTestScreenScansOnceTheUserTurnsBluetoothOn() = AppHost().use { host ->
        val radio = LockRadio("C4:A8:28:09:BE:14")
        // Bluetooth is off and scanning is not always available, so the screen cannot scan when it
        // starts.
        shadowOf(radio.adapter).setEnabled(false)
        shadowOf(radio.adapter).setBleScanAlwaysAvailable(false)
        val screen = openLockTest(host, radio)
        assertFalse(screen.infoText.text.contains("Bluetooth address:"))

        shadowOf(radio.adapter).setEnabled(true)
        // Answers the screen's enable request with OK after the adapter is turned on, and the
        // screen then starts scanning.
        shadowOf(screen).receiveResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null)
        radio.advertise()
        assertTrue(host.runUntil(1) { screen.infoText.text.endsWith("Bluetooth address:C4:A8:28:09:BE:14") })
    }
}
