/*
 * Converts byte arrays to hex text and runs single AES operations in ECB mode with no padding.
 * toHex gives uppercase pairs, while toHexString gives lowercase pairs and returns null for null
 * or empty input. The AES helpers build a key spec from the raw key, run one doFinal call and
 * return null on any failure, such as data that is not a multiple of 16 bytes or a key that is not
 * 16, 24 or 32 bytes.
 */
package app.ble.lock;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HexAesUtil {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Ascill-16进制字符串
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length << 1];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking before the shift keeps sign bits out: byte 0xAB gives index 10 ('A'), then
            // the low nibble gives 11 ('B').
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

    public static String toHexString(byte[] argB) {
        StringBuilder sb = new StringBuilder();
        if ((argB == null) || (argB.length <= 0)) {
            return null;
        }
        for (int i = 0; i < argB.length; i++) {
            // The 0xFF mask turns -1 into 255 ("ff"); values below 16 get a leading 0, so 0x05
            // becomes "05".
            String strTmp = Integer.toHexString(argB[i] & 0xFF);
            if (strTmp.length() < 2) {
                sb.append(0);
            }
            sb.append(strTmp);
        }
        return sb.toString();
    }

    /**
     * 加密
     */
    public static byte[] encryptAes(byte[] data, byte[] key) {
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
            // 算法/模式/补码方式
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 解密
     */
    public static byte[] decryptAes(byte[] data, byte[] key) {
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
            // 算法/模式/补码方式
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }
}
