/*
 * Keeps one shared lock-connection state for the app. init reads a comma-separated list of allowed
 * addresses from an app asset and marks the manager ready. unlock matches the requested address
 * against that list, gets the default adapter and remote device, and either signals the state
 * handler or opens a GATT connection. GattCallback then discovers services, stores the connected
 * gatt, and turns notification payloads into listener calls run on the UI thread through the task
 * singletons. The methods act on the static instance rather than on this, so getInstance and then
 * init must run before unlock does anything.
 */
package app.ble.lock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class BleManager {

    /**
     * Shared singleton that the Runnable tasks read directly; it stays null until getInstance
     * first runs.
     */
    public static BleManager instance;
    /**
     * Plain hex address without colons, set by unlock on a match; an empty value means no lock is
     * selected, and disconnect restores it.
     */
    public String macAddress = "";

    public WeakReference<StateHandler> stateHandler;
    /**
     * Strong reference that keeps the handler reachable, since stateHandler alone is weak and
     * would let the handler be collected.
     */
    private StateHandler stateHandlerHolder;

    // bluetooth stuff
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public BluetoothDevice device;

    // interface
    public LockListener listener;
    /**
     * Allowed addresses from the asset, compared case-insensitively in unlock; split does not
     * trim, so any spaces around an entry stay part of it.
     */
    public String[] macs;
    /**
     * Set true only in onDescriptorWrite and cleared on disconnect; unlock uses it to skip
     * connectGatt and send message 1 instead.
     */
    public boolean connected = false;
    /**
     * True only after init has parsed the asset; unlock does nothing while it is false.
     */
    public boolean ready = false;
    public BluetoothGattCallback gattCallback;

    public WeakReference<Context> contextRef;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Clears every field that unlock fills, so the next unlock fetches a new adapter, device and
     * callback; with macAddress empty, an unlock whose address matches nothing reports
     * onError(-1).
     */
    public void disconnect() {
        if (instance.gatt != null) {
            instance.gatt.disconnect();
            instance.gatt.close();
        }
        instance.macAddress = "";
        instance.connected = false;
        instance.ready = false;
        instance.gatt = null;
        instance.bluetoothAdapter = null;
        instance.device = null;
        instance.gattCallback = null;
    }

    /**
     * Receives what codes 0 (descriptor written) and 1 (already connected, or a 20-character
     * notification); each case returns without further work. Handler's no-argument constructor
     * binds to the creating thread's Looper, so init must run on a thread that has one.
     */
    public static class StateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * On success calls listener.onLoaded(0); any exception, including a missing asset, is printed
     * and leaves ready false.
     */
    public void init(Context context, LockListener listener) {
        instance.contextRef = new WeakReference<>(context);
        instance.listener = listener;
        BleManager manager = instance;
        StateHandler handler = new StateHandler();
        WeakReference<StateHandler> handlerRef = new WeakReference<>(handler);
        manager.stateHandlerHolder = handler;
        manager.stateHandler = handlerRef;
        // Cleared first so that a failed reload leaves unlock disabled.
        instance.ready = false;
        String content = null;

        try {
            InputStream stream = instance.contextRef.get().getAssets().open("bleSDKmacs.txt");

            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();

                try {
                    String str;
                    while ((str = reader.readLine()) != null) {
                        // readLine drops line terminators, so lines join with no separator:
                        // "AA:BB" followed by "CC" becomes "AA:BBCC"; entries must be separated by
                        // commas.
                        builder.append(str);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                content = builder.toString();
            }

            // For example "AA:BB:CC:DD:EE:FF,11:22:33:44:55:66" gives two entries.
            instance.macs = content.split((","));
            instance.ready = true;
            instance.listener.onLoaded(0);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only acts once init has set ready; any exception is logged without a stack trace and the
     * call returns.
     */
    public void unlock(String address) {
        try {
            if (instance.ready) {
                if (address != null && !address.isEmpty() && instance.macs != null
                        && instance.contextRef.get() != null) {
                    String[] knownMacs = instance.macs;
                    int count = knownMacs.length;

                    for (int index = 0; index < count; ++index) {
                        String mac = knownMacs[index];
                        if (mac.equalsIgnoreCase(address)) {
                            // Stores the matched entry without colons, so "AA:BB:CC:DD:EE:FF"
                            // becomes "AABBCCDDEEFF". A non-match leaves the earlier macAddress in
                            // place, and that earlier selection is used again.
                            instance.macAddress = mac.replace(":", "");
                            break;
                        }
                    }
                }

                // If no address has ever been selected, reports onError(-1) instead of connecting.
                if (instance.macAddress != null && !instance.macAddress.equals("")) {
                    if (instance.bluetoothAdapter == null) {
                        instance.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }

                    if (!instance.bluetoothAdapter.isEnabled()) {
                        // Only requests that the adapter be turned on; the steps below do not wait
                        // for it.
                        instance.bluetoothAdapter.enable();
                    }

                    if (instance.gattCallback == null) {
                        instance.gattCallback = new GattCallback();
                    }

                    // Insert a colon after every byte pair of the plain hex address
                    StringBuilder macAddressColons = new StringBuilder();

                    // Worked example: "AABBCCDDEEFF" gets a colon after indices 1, 3, 5, 7 and 9
                    // but not after 11, giving "AA:BB:CC:DD:EE:FF", the form getRemoteDevice
                    // accepts.
                    for (int i = 0; i < instance.macAddress.length(); ++i) {
                        macAddressColons.append(instance.macAddress.charAt(i));
                        if (i % 2 == 1 && i != instance.macAddress.length() - 1) {
                            macAddressColons.append(":");
                        }
                    }

                    // The device is cached, so later calls reuse it even if macAddress has
                    // changed, until disconnect clears it.
                    if (instance.device == null) {
                        BluetoothDevice remoteDevice = instance.bluetoothAdapter.getRemoteDevice(macAddressColons.toString());
                        instance.device = remoteDevice;
                    }

                    if (instance.device != null) {
                        if (instance.connected) {
                            instance.stateHandler.get().sendEmptyMessage(1);
                        } else {
                            // autoConnect false makes a direct connection attempt; results arrive
                            // through gattCallback.
                            instance.device.connectGatt(instance.contextRef.get(), false, instance.gattCallback);
                        }
                    }
                } else {
                    Log.d("Failed", " Trying to open");
                    instance.listener.onError(-1);
                }

            }
        } catch (Exception e) {
            Log.e("ERROR", "UNLOCKING");
        }

    }

    /**
     * Inner class, so it reads the enclosing manager's stateHandler and contextRef; the tasks it
     * runs for notifications go to the UI thread through runOnUiThread.
     */
    public class GattCallback extends BluetoothGattCallback {

        /**
         * Value 0, which the tasks pass to onStateChanged and onError.
         */
        public static final int STATE_IDLE = 0;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // 2 equals BluetoothProfile.STATE_CONNECTED; the connection becomes instance.gatt only
            // after discovery succeeds.
            if (newState == 2) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The shared gatt is cleared only when it is this same connection, so a callback
                // from an older connection does not drop a newer one.
                instance.listener.onError(0);
                instance.connected = false;
                if (instance.gatt == gatt) {
                    instance.gatt = null;
                }
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Posting EmptyTask runs nothing on the handler's thread.
                instance.gatt = gatt;
                if (stateHandler != null) {
                    stateHandler.get().post(EmptyTask.INSTANCE);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            StringBuilder builder = new StringBuilder();
            // Each byte is masked to 0..255 and padded to two digits with a trailing space, so
            // {0x42, 0x05} becomes "42 05 ".
            for (byte value : data) {
                String hexByte = Integer.toHexString(value & 0xff);
                if (hexByte.length() == 1) {
                    hexByte = "0" + hexByte;
                }
                builder.append(hexByte);
                builder.append(" ");
            }
            String command = builder.toString();
            // After uppercasing and removing spaces the length is twice the byte count: 20
            // characters means 10 bytes, 14 means 7.
            String response = command.toUpperCase().trim().replace(" ", "");
            if (response.length() == 20) {
                // Characters 8 to 19 are bytes 4 to 9 of the notification.
                String payload = response.substring(8, 20);
                // when we get a response
                stateHandler.get().sendEmptyMessage(1);
            } else {
                // A 7-byte notification is cut to its first 5 bytes (10 characters) before
                // matching, so its last two bytes do not affect which task runs; responses of
                // other lengths are matched whole.
                if (response.length() == 14) {
                    String lastByte = response.substring(12, 14);
                    String secondLastByte = response.substring(10, 12);
                    response = response.substring(0, 10);
                }
                try {
                    // A context that is not an Activity, or one already collected, throws here;
                    // the exception is caught and logged.
                    Activity app = (Activity) contextRef.get();
                    switch (response) {
                        case "4254520300" :
                            app.runOnUiThread(LockErrorTask.INSTANCE);
                            break;
                        case "4254520301" :
                            app.runOnUiThread(ResetTask.INSTANCE);
                            break;
                        case "4254520302" :
                            app.runOnUiThread(ClosedStateTask.INSTANCE);
                            break;
                        case "4254520307" :
                            app.runOnUiThread(OpenStateTask.INSTANCE);
                            break;
                        // Any other response, including one whose length is neither 14 nor 20,
                        // runs LockFailTask.
                        default:
                            app.runOnUiThread(LockFailTask.INSTANCE);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // A descriptor write, whatever its status, marks the connection complete and sends
            // message 0.
            instance.connected = true;
            stateHandler.get().sendEmptyMessage(0);
        }


    }
}
