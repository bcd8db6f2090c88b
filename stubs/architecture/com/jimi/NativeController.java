// Stands in for the bike-lock vendor's native key provider (architecture.com.jimi.NativeController, a JNI
// library that can't be had). Its real values are not known here: these are the stand-in lock's own.
package architecture.com.jimi;

import java.nio.charset.StandardCharsets;

public class NativeController {
    public static String getBltServerUUID() { return "5a4e0001-7374-616e-6420-696e206c6f63"; }

    public static String getReadDataUUID() { return "5a4e0002-7374-616e-6420-696e206c6f63"; }

    public static String getWriteDataUUID() { return "5a4e0003-7374-616e-6420-696e206c6f63"; }

    public static String getLockReadwriteUuid() { return "5a4e0004-7374-616e-6420-696e206c6f63"; }

    // The descriptor that switches notifications on (the Bluetooth standard one).
    public static String getClientCharacteristicConfig() { return "00002902-0000-1000-8000-00805f9b34fb"; }

    public static byte[] getEncyptKey() { return "stand-in lock ky".getBytes(StandardCharsets.US_ASCII); }

    // 06 01: ask the lock for a session token (one AES block).
    public static byte[] getTokenCmd() { return new byte[] {0x06, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; }
}
