/*
 * Runs a one-screen Bluetooth LE session with one peripheral: a scan looks for the device whose
 * advertised MAC matches targetMacAddress, and the connect button opens a GATT client to it. Once
 * services are discovered, notifications are enabled and each finished descriptor write sends the
 * AES-encrypted token command. The decrypted token reply fills sessionKey, which the down button's
 * 16-byte command then carries. Bluetooth callbacks run off the UI thread, so they only change
 * deviceState and post numbered messages to messageHandler, which alone touches the views.
 * mBluetoothGatt is shared by the buttons, callbacks and onDestroy, and is nulled wherever it is
 * closed.
 */
package br.com.renvavex.plataformamobc.ui.activities.bikebluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import architecture.com.jimi.NativeController;

import app.ble.lock.HexAesUtil;
import app.ui.base2.BaseActivity;

import br.com.renvavex.mobfacil.R;

import java.util.UUID;

/**
 * Activity that owns the whole scan, connect and command cycle; every piece of shared state is a
 * public field that the anonymous listeners and callbacks read and write directly.
 */
@SuppressLint("DefaultLocale")
public class BikeBluetoothActivity extends BaseActivity {

    /**
     * Service and characteristic UUIDs come from NativeController when the class loads;
     * enableNotification and writeCommand look characteristics up only under SERVICE_UUID.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString(NativeController.getClientCharacteristicConfig());

    public static final UUID SERVICE_UUID = UUID.fromString(NativeController.getBltServerUUID());

    public static final UUID READ_DATA_UUID = UUID.fromString(NativeController.getReadDataUUID());
    public static final UUID WRITE_DATA_UUID = UUID.fromString(NativeController.getWriteDataUUID());
    public static final UUID LOCK_READWRITE_UUID = UUID.fromString(NativeController.getLockReadwriteUuid());

    /**
     * Compared with the scanned MAC after its colons are removed, using String.equals, so letter
     * case and all twelve hex digits must match exactly.
     */
    public String targetMacAddress = "C4A82809BE14"; // MAC特定

    public BluetoothGatt mBluetoothGatt;

    public TextView infoText;
    public TextView stateText;
    public TextView inHexText;
    public TextView outHexText;
    public Button connectButton;
    public Button disconnectButton;
    public Button downButton;

    /**
     * Filled by the scan callback when the target is found; a null device is what makes all three
     * buttons show the "No equipment" toast.
     */
    public DeviceState deviceState;
    /**
     * Four bytes, all zero until a decrypted 06 02 reply copies bytes 3 to 6 into it; the down
     * command copies it into bytes 9 to 12.
     */
    public byte[] sessionKey;
    /**
     * One AES key used both to encrypt outgoing commands in writeCommand and to decrypt
     * notifications in onCharacteristicChanged.
     */
    public byte[] encryptKey;
    public byte[] tokenCmd;
    public BluetoothAdapter mBluetoothAdapter;

    /**
     * Holds what the scan learned about the matched device; operationCount counts success messages
     * and goes back to 0 on a new match or a disconnect.
     */
    public class DeviceState {
        public BluetoothDevice device = null;
        public String name;
        public Integer rssi = 0;
        public int operationCount = 0;
        public String address;
    }


    public BikeBluetoothActivity() {
        this.deviceState = new DeviceState();
        this.sessionKey = new byte[4];
    }

    public View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceState.device == null) {
                showNoEquipmentToast(BikeBluetoothActivity.this);
                return;
            }

            // Scanning stops before connecting. autoConnect is false, so the connection is a
            // direct attempt, and a second client is never opened while mBluetoothGatt is still
            // set.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
            if (mBluetoothGatt == null) {
                mBluetoothGatt = deviceState.device.connectGatt(BikeBluetoothActivity.this, false, mGattCallback);
            }
        }
    };

    public View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceState.device == null) {
                showNoEquipmentToast(BikeBluetoothActivity.this);
                return;
            }

            // The client is disconnected, closed and nulled here, and the state label is updated
            // directly rather than waiting for a callback; nulling it lets the connect button open
            // a fresh client later.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect(); //断开连接
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                messageHandler.sendEmptyMessage(6);
            }
        }
    };

    public View.OnClickListener downClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceState.device == null) {
                Log.e("Tag", "null");
                showNoEquipmentToast(BikeBluetoothActivity.this);
                return;
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
            // The command goes out only over an open client whose device address equals the
            // colon-separated MAC saved by the scan.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null
                    && mBluetoothGatt.getDevice().getAddress().equals(deviceState.address)) {
                Log.e("Tag", "mBluetoothGatt");
                // The layout is fixed at 16 bytes, the AES block size: three header bytes, six
                // 0x30 bytes, the four session-key bytes, then zero padding. The reply is picked
                // up in onCharacteristicChanged as 05 02 or 05 08, with byte 3 holding the status.
                byte[] stateCmd = new byte[16];
                stateCmd[0] = 0x05;
                stateCmd[1] = 0x01;
                stateCmd[2] = 0x06;
                stateCmd[3] = 0x30;
                stateCmd[4] = 0x30;
                stateCmd[5] = 0x30;
                stateCmd[6] = 0x30;
                stateCmd[7] = 0x30;
                stateCmd[8] = 0x30;
                stateCmd[9] = sessionKey[0];
                stateCmd[10] = sessionKey[1];
                stateCmd[11] = sessionKey[2];
                stateCmd[12] = sessionKey[3];
                stateCmd[13] = 0;
                stateCmd[14] = 0;
                stateCmd[15] = 0;
                writeCommand(stateCmd);
            } else {
                Toast toast = Toast.makeText(BikeBluetoothActivity.this, "设备为空", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };

    //蓝牙连接时候的一些状态
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    deviceState.operationCount = deviceState.operationCount + 1;
                    infoText.setText(new StringBuilder("Equipment name:").append(deviceState.name).append("\r\n" + "Signal strength:").append(deviceState.rssi).append("\r\nOperation frequency:").append(deviceState.operationCount).append("\r\nBluetooth address:").append(deviceState.address).toString());
                    Toast toast = Toast.makeText(BikeBluetoothActivity.this, "successful", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 2:
                    break;
                case 3:
                    infoText.setText(new StringBuilder("Equipment name:").append(deviceState.name).append("\r\n" + "Signal strength:").append(deviceState.rssi).append("\r\nOperation frequency:").append(deviceState.operationCount).append("\r\nBluetooth address:").append(deviceState.address).toString());
                    break;
                case 4:
                    infoText.setText((String) msg.obj);
                    break;
                case 5:
                    stateText.setText("The connection");
                    break;
                case 6:
                    stateText.setText("Disconnect the");
                    break;
                case 8:
                    outHexText.setText((String) msg.obj);
                    break;
                case 9:
                    inHexText.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback as well.
            return false;
        }
    });

    //蓝牙扫描回调
    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            try {
                String macString = "";
                // If "00000000" is missing, indexOf gives -1 and substring(-13, -1) throws; the
                // catch below absorbs it and the record is ignored.
                String scanRecordString = HexAesUtil.toHex(scanRecord);
                // the six MAC bytes sit right before the first "00000000" in the scan record
                String str = scanRecordString.substring(scanRecordString.indexOf("00000000") - 12, scanRecordString.indexOf("00000000"));
                // The loop adds each hex pair and a colon, but breaks after the pair at i == 10.
                // For example, "C4A82809BE14" becomes "C4:A8:28:09:BE:14", with no trailing colon.
                for (int i = 0; i < str.length(); i += 2) {
                    macString += str.substring(i, i + 2);
                    if (i == 10) {
                        break;
                    }
                    macString += ":";
                }

                if (macString.replace(":", "").equals(targetMacAddress)) {
                    Log.e("Tag", "扫描到指定设备:" + macString);
                    // The first matching advertisement fills deviceState, resets the count, posts
                    // code 3 for the info text and stops the scan, so later advertisements don't
                    // overwrite it.
                    deviceState.device = bluetoothDevice;
                    deviceState.name = bluetoothDevice.getName();
                    deviceState.address = macString;
                    deviceState.rssi = rssi;
                    deviceState.operationCount = 0;
                    messageHandler.sendEmptyMessage(3);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } else {
                    Log.e("Tag", "没有扫描到指定设备:" + macString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // GATT客户端回调
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {  //状态
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("Tag", "onConnectionStateChange");
            // Service discovery starts right away. Code 5 is posted before discovery finishes, so
            // "connected" shows before notifications are on or a token exists.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices(); //扫描服务
                messageHandler.sendEmptyMessage(5);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the shared client is released and nulled, so the connect button
                // can open a new one.
                mBluetoothGatt.disconnect();//断开连接
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                messageHandler.sendEmptyMessage(6);
                deviceState.operationCount = 0;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The client is stored before enableNotification runs, because that static helper
                // reads it from the activity. The first call's exceptions are caught, so the
                // second characteristic is still tried.
                mBluetoothGatt = gatt;
                Log.e("Tag", "onServicesDiscovered GATT_SUCCESS");
                try {
                    enableNotification(BikeBluetoothActivity.this, READ_DATA_UUID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enableNotification(BikeBluetoothActivity.this, LOCK_READWRITE_UUID);
                Log.e("Tag", " GATT_SUCCESS END");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("Tag", "onCharacteristicRead GATT_SUCCESS");
            }
        }

        //descriptor写回调
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.e("Tag", "onDescriptorWrite");

            // Each completed descriptor write sends the token command; its 06 02 reply supplies
            // the session key that the down command needs.
            writeCommand(tokenCmd);

        }

        //接受Characteristic被写的通知,收到蓝牙模块的数据后会触发onCharacteristicChanged
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            byte[] source = characteristic.getValue();
            byte[] raw = new byte[16];
            // Only the first 16 bytes, one AES block, are decrypted.
            System.arraycopy(source, 0, raw, 0, 16);
            // 解密
            byte[] decrypt = HexAesUtil.decryptAes(raw, encryptKey);
            String string = HexAesUtil.toHexString(decrypt);
            System.out.println("Tag" + "特征值变化:" + string);

            if (string != null && string.startsWith("050f01")) {
                Log.e("Tag", "关锁:" + string);
            }

            // Every notification's decrypted hex goes to outHexText through code 8, whatever its
            // type.
            Message msg = messageHandler.obtainMessage(8, 1, 1, string);
            messageHandler.sendMessage(msg);//数据返回展示信息

            if (decrypt != null && decrypt.length == 16) {
                // Replies are sorted by their first two decrypted bytes. 06 02 stores the session
                // key. 05 02 and 05 08 post code 1 when byte 3 is 0x00 and code 2 otherwise; code
                // 2 changes nothing on screen.
                if (decrypt[0] == 0x06 && decrypt[1] == 0x02) {// token reply: keep bytes 3..6 for later commands
                    sessionKey[0] = decrypt[3];
                    sessionKey[1] = decrypt[4];
                    sessionKey[2] = decrypt[5];
                    sessionKey[3] = decrypt[6];
                } else if (decrypt[0] == 0x05 && decrypt[1] == 0x02) {
                    if (decrypt[3] == 0x00) {// status 0: success
                        Message openBleLockSuccessful = messageHandler.obtainMessage(1, 1, 1, gatt.getDevice().getAddress());
                        messageHandler.sendMessage(openBleLockSuccessful);
                    } else {
                        Message openBleLockFail = messageHandler.obtainMessage(2, 1, 1, "failure");
                        messageHandler.sendMessage(openBleLockFail);
                    }
                } else if (decrypt[0] == 0x05 && decrypt[1] == 0x08) {
                    if (decrypt[3] == 0x00) {// status 0: success
                        Message openBleLockSuccessful = messageHandler.obtainMessage(1, 1, 1, gatt.getDevice().getAddress());
                        messageHandler.sendMessage(openBleLockSuccessful);
                    } else {
                        Message openBleLockFail = messageHandler.obtainMessage(2, 1, 1, "failure");
                        messageHandler.sendMessage(openBleLockFail);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_bluetooth);
        // The key and the token command are loaded before any connection can start, since the GATT
        // callbacks use both.
        this.encryptKey = NativeController.getEncyptKey();//蓝牙加密秘钥

        this.tokenCmd = NativeController.getTokenCmd();

        infoText = (TextView) findViewById(R.id.text_info);
        stateText = (TextView) findViewById(R.id.text_state);
        inHexText = (TextView) findViewById(R.id.text_inhex);
        outHexText = (TextView) findViewById(R.id.text_outhex);
        connectButton = (Button) findViewById(R.id.button_connection);
        disconnectButton = (Button) findViewById(R.id.button_disconnection);
        downButton = (Button) findViewById(R.id.button_down);

        connectButton.setOnClickListener(connectClickListener);
        disconnectButton.setOnClickListener(disconnectClickListener);
        downButton.setOnClickListener(downClickListener);

        // Without the LE feature the activity is finished; the following checks handle a missing
        // manager or adapter.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Your device does not support bluetooth 4.0", Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Failed to acquire bluetooth", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // Request code 188 is passed to startActivityForResult. The scan below fails while
            // Bluetooth is off, so onActivityResult starts it once the user turns Bluetooth on.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 188);
        }

        // Results arrive in mLeScanCallback. The scan stops on a match, on a connect or down
        // click, or in onDestroy.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 188, the Bluetooth-enable prompt, restarts the
        // scan.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    // Leaving the screen stops the scan and closes the connection, which would otherwise hold it.
    @Override
    protected void onDestroy() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        super.onDestroy();
    }

    public static void showNoEquipmentToast(BikeBluetoothActivity bikeBluetoothActivity) {
        Toast toast3 = Toast.makeText(bikeBluetoothActivity, "No equipment", Toast.LENGTH_SHORT);
        toast3.setGravity(Gravity.CENTER, 0, 0);
        toast3.show();
    }

    //开启通知
    public static void enableNotification(BikeBluetoothActivity bikeBluetoothActivity, UUID uuid) {
        BluetoothGattService service = bikeBluetoothActivity.mBluetoothGatt.getService(SERVICE_UUID);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                bikeBluetoothActivity.mBluetoothGatt.setCharacteristicNotification(characteristic, true);

                BluetoothGattDescriptor descriptor = characteristic
                        .getDescriptor(CLIENT_CONFIG_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bikeBluetoothActivity.mBluetoothGatt.writeDescriptor(descriptor);//写入描述符
            }
        }
    }

    //发送指令
    public void writeCommand(byte[] command) {
        byte[] encrypt = HexAesUtil.encryptAes(command, encryptKey);// 加密
        if (encrypt != null) {
            try {
                if (mBluetoothGatt != null) {
                    BluetoothGattService writeService = mBluetoothGatt.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic writeCharacteristic = writeService.getCharacteristic(WRITE_DATA_UUID);
                    writeCharacteristic.setValue(encrypt);
                    mBluetoothGatt.writeCharacteristic(writeCharacteristic);

                    String outString = HexAesUtil.toHexString(command);

                    Message msg = messageHandler.obtainMessage(9, 1, 1, outString);
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
