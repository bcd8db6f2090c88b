/*
 * Runs the lock exchange from GATT callbacks. connect starts a connection, and each callback
 * starts the next step, so a caller only sets address and listener and then calls connect. The
 * gatt field and sessionKey are shared between the caller-side methods and the callback thread,
 * and listener results are posted to the main looper. close clears gatt, so writeCommand cannot be
 * used again until connect runs.
 */
package app.ble.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import architecture.com.jimi.NativeController;

import java.util.UUID;

/**
 * Opens a bike's Bluetooth lock, with the exchange BikeBluetoothActivity runs by hand: connect,
 * switch notifications on, send the token command, keep the session key from the 06 02 reply,
 * then send the 05 01 open command. Every command and reply is one AES block under the lock key.
 * A 05 02 reply with status 0 reports the lock open (onStateChanged(1)), any other status
 * onError(status).
 */
public class BikeBluetoothUtil {

    /**
     * The UUIDs come from NativeController once, when the class loads; a string that is not in
     * UUID form makes UUID.fromString throw during class initialisation.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString(NativeController.getClientCharacteristicConfig());
    public static final UUID SERVICE_UUID = UUID.fromString(NativeController.getBltServerUUID());
    public static final UUID READ_DATA_UUID = UUID.fromString(NativeController.getReadDataUUID());
    public static final UUID WRITE_DATA_UUID = UUID.fromString(NativeController.getWriteDataUUID());

    // The lock's MAC, with or without colons.
    public String address = "";
    public LockListener listener;
    public BluetoothGatt gatt;
    /**
     * Filled from bytes 3 to 6 of the 06 02 reply; it stays all zero until that reply arrives.
     */
    public byte[] sessionKey = new byte[4];
    public byte[] encryptKey = NativeController.getEncyptKey();
    public Handler handler = new Handler(Looper.getMainLooper());

    public void connect(Context context) {
        // A bare MAC gets a colon after each pair except the last, because the lookahead (?!$)
        // blocks a trailing colon: aabbccddeeff becomes aa:bb:cc:dd:ee:ff, then upper-case as
        // getRemoteDevice requires.
        String mac = address.contains(":") ? address : address.replaceAll("(..)(?!$)", "$1:");
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase())
                .connectGatt(context, false, gattCallback);
    }

    public void close() {
        // A call before connect, or a second call, does nothing because gatt is null.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Precondition: a live connection whose services have been discovered, since gatt and the
     * service lookup are used without null checks.
     */
    public void writeCommand(byte[] command) {
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(WRITE_DATA_UUID);
        // Outgoing commands are encrypted with the fixed lock key; the session key only travels
        // inside the plaintext of the open command.
        characteristic.setValue(HexAesUtil.encryptAes(command, encryptKey));
        gatt.writeCharacteristic(characteristic);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a connected state moves on; a disconnect or failed status reaches no listener.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // Without success or without the lock's service, the exchange stops here silently.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(READ_DATA_UUID);
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Runs whatever the write status; chaining from this callback keeps GATT operations
            // one at a time, as Android allows only one outstanding operation per connection.
            writeCommand(NativeController.getTokenCmd());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Replies use the same key; anything that is not exactly one 16-byte block after
            // decryption is dropped.
            byte[] reply = HexAesUtil.decryptAes(characteristic.getValue(), encryptKey);
            if (reply == null || reply.length != 16) {
                return;
            }
            if (reply[0] == 0x06 && reply[1] == 0x02) {
                System.arraycopy(reply, 3, sessionKey, 0, 4);
                // The session key fills positions 9 to 12; the other bytes are fixed.
                byte[] openCmd = {0x05, 0x01, 0x06, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
                        sessionKey[0], sessionKey[1], sessionKey[2], sessionKey[3], 0, 0, 0};
                writeCommand(openCmd);
            } else if (reply[0] == 0x05 && reply[1] == 0x02) {
                final int state = reply[3];
                // The listener runs on the main looper and must be set before the reply arrives,
                // because it is called without a null check.
                handler.post(() -> {
                    if (state == 0) {
                        listener.onStateChanged(1);
                    } else {
                        listener.onError(state);
                    }
                });
            }
        }
    };
}
