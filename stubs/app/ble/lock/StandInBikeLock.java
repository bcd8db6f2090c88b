// Stands in for the bike's Bluetooth lock (the device itself, which Robolectric lacks). It answers the
// commands that BikeBluetoothUtil writes, as one AES block each under the stand-in NativeController key:
// the token command (06 01) gets a 06 02 reply with a session key, and the open command (05 01) carrying
// that key gets 05 02 with status 0 and opens the lock; a wrong key gets status 1.
package app.ble.lock;

import architecture.com.jimi.NativeController;

public class StandInBikeLock {
    public final byte[] sessionKey = {0x1A, 0x2B, 0x3C, 0x4D};
    public boolean open = false;

    /** The encrypted reply to an encrypted command, or null for a command the lock ignores. */
    public byte[] answer(byte[] encryptedCommand) {
        byte[] key = NativeController.getEncyptKey();
        byte[] command = HexAesUtil.decryptAes(encryptedCommand, key);
        byte[] reply = new byte[16];
        if (command[0] == 0x06 && command[1] == 0x01) {
            reply[0] = 0x06;
            reply[1] = 0x02;
            reply[2] = 0x04;
            System.arraycopy(sessionKey, 0, reply, 3, 4);
        } else if (command[0] == 0x05 && command[1] == 0x01) {
            open = command[9] == sessionKey[0] && command[10] == sessionKey[1]
                    && command[11] == sessionKey[2] && command[12] == sessionKey[3];
            reply[0] = 0x05;
            reply[1] = 0x02;
            reply[2] = 0x01;
            reply[3] = (byte) (open ? 0 : 1);
        } else {
            return null;
        }
        return HexAesUtil.encryptAes(reply, key);
    }
}
