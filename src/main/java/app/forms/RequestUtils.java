/*
 * Static helpers for building request parameters: addEntry fills a map with app, session, location
 * and device fields read from PlataformaMobcApplication and Build, buildQuery joins such a map
 * into a URL-encoded query, and checksumOf hashes a query string with SHA-256 into hex. capitalize
 * and deviceVersionTag shape the deviceInfo value that addEntry puts. hashPassword parses a salt
 * string and drives PasswordHasher's tables through a salted, round-based key schedule. All state
 * lives in public static fields shared across the process.
 */
package app.forms;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import br.com.renvavex.plataformamobc.PlataformaMobcApplication;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

public class RequestUtils
{
    public static final String TAG = "";
    public static int selectedIndex = -1;
    public static String cachedParams;
    public static Locale locale = Locale.getDefault();
    // The bike lock state the BLE helper reported last (QrCodeActivity.onLoaded); 0 and 1 allow an unlock.
    public static int lockState = 0;

    /**
     * null and "" both give ""; only the first character changes, e.g. "maker" becomes "Maker" and
     * "Maker" is returned as is.
     */
    public static String capitalize(String s)
    {
        if(s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if(Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String hashPassword(String password)
    {
        SecureRandom secureRandom = new SecureRandom();
        StringBuffer salt0 = new StringBuffer();
        byte[] salt = new byte[16];
        secureRandom.nextBytes(salt);
        String salt2to1 = salt0.append("").append("0").append(4).append("").append(PasswordHasher.encodeBase64(salt, 16)).toString();

        int[] rsSource = PasswordHasher.INITIAL_CIPHER;

        StringBuffer result = new StringBuffer();

        if (salt2to1.charAt(0) != '$' || salt2to1.charAt(1) != '2') {
            throw new IllegalArgumentException("Invalid salt version");
        }
        // off indexes the two rounds digits: 3 after a "$2$" prefix, 4 when the minor letter 'a'
        // sits between the 2 and the '$'; any other minor letter is rejected.
        int off = 3;
        char minor;
        if (salt2to1.charAt(2) == '$') {
            minor = '\0';
        } else {
            minor = salt2to1.charAt(2);
            if (minor != 'a' || salt2to1.charAt(3) != '$') {
                throw new IllegalArgumentException ("Invalid salt revision");
            }
            off = 4;
        }
        if (salt2to1.charAt(off + 2) > '$') {
            throw new IllegalArgumentException("Missing salt rounds");
        }

        // The salt string must reach at least off+25 characters (two rounds digits, one separator,
        // then 22 salt characters), or substring throws StringIndexOutOfBoundsException.
        int rounds = Integer.parseInt(salt2to1.substring(off, off + 2));
        String realSalt = salt2to1.substring(off + 3, off + 25);
        String string = password + (minor >= 'a' ? "" : "");
        byte[] pwSource = string.getBytes(StandardCharsets.UTF_8);

        StringBuffer saltBuffer = new StringBuffer();

        int saltLenght = realSalt.length();

        int maxLength = 16;

        // decode the salt from its base64 form, at most maxLength bytes
        int j = 0;
        // Each group of four salt characters yields up to three bytes, and decoding stops at 16
        // bytes or at a character decodeChar maps to -1; 22 characters give five full groups (15
        // bytes) plus one byte from the last two characters, reaching exactly 16.
        for (int i = 0; i < saltLenght - 1 && j < maxLength; j++) {

            byte c1 = PasswordHasher.decodeChar(realSalt.charAt(i++));
            byte c2 = PasswordHasher.decodeChar(realSalt.charAt(i++));

            if (c1 == -1 || c2 == -1) {
                break;
            }

            saltBuffer.append((char) (byte) ((byte) (c1 << 2) | ((c2 & 0x30) >> 4)));

            if (++j >= maxLength || i >= saltLenght) {
                break;
            }

            byte c3 = PasswordHasher.decodeChar(realSalt.charAt(i++));
            if (c3 == -1) {
                break;
            }

            saltBuffer.append((char) (byte) ((byte) ((c2 & 0xf) << 4) | ((c3 & 0x3c) >> 2)));
            if (++j >= maxLength || i >= saltLenght) {
                break;
            }
            saltBuffer.append((char) (byte) (PasswordHasher.decodeChar(realSalt.charAt(i++)) | (byte) ((c3 & 3) << 6)));
        }

        // j is the decoded byte count; anything other than 16 is rejected below.
        int saltByteLength = j;
        byte[] saltByte = new byte[saltByteLength];

        for (int k = 0; k < j; k++) {
            saltByte[k] = (byte) saltBuffer.charAt(k);
        }

        PasswordHasher bcrypt02 = new PasswordHasher();
        // The static INITIAL tables are cloned here and below before the in-place updates, so each
        // call starts from the same tables and never alters them for later calls.
        int[] rsSource02 = rsSource.clone();
        int rsSource02Len = rsSource02.length;

        if (rounds < 4 || rounds > 31) {
            throw new IllegalArgumentException("Bad number of rounds");
        }

        // Cost doubles per round: rounds 10 gives 1024 passes of the two expandKey calls below.
        int i2 = 1 << rounds;

        if (saltByteLength != 16) {
            throw new IllegalArgumentException("Bad salt length");
        }

        bcrypt02.pBox = PasswordHasher.INITIAL_P.clone();
        bcrypt02.sBox = PasswordHasher.INITIAL_S.clone();

        // pwOffset, saltOffset and lr persist across the loops below: the salt position and the
        // running lr block carry from the P-box loop into the S-box loop.
        int[] pwOffset = new int[]{0};
        int[] saltOffset = new int[]{0};
        int[] lr = new int[]{0, 0};

        int cdata_len = bcrypt02.pBox.length;
        int sBoxLength = bcrypt02.sBox.length;

        // Every P-box word is XORed with a word from streamToWord over the password bytes before
        // any salt is mixed in.
        for (int k = 0; k < cdata_len; k++) {
            bcrypt02.pBox[k] ^= PasswordHasher.streamToWord(pwSource, pwOffset);
        }
        // Each pass mixes two salt words into lr, enciphers it, and writes the pair into
        // consecutive table slots, so every new entry depends on all earlier ones.
        for (int k = 0; k < cdata_len; k += 2) {
            lr[0] ^= PasswordHasher.streamToWord(saltByte, saltOffset);
            lr[1] ^= PasswordHasher.streamToWord(saltByte, saltOffset);
            bcrypt02.encipher(lr, 0);
            bcrypt02.pBox[k] = lr[0];
            bcrypt02.pBox[k + 1] = lr[1];
        }
        for (int k = 0; k < sBoxLength; k += 2) {
            lr[0] ^= PasswordHasher.streamToWord(saltByte, saltOffset);
            lr[1] ^= PasswordHasher.streamToWord(saltByte, saltOffset);
            bcrypt02.encipher(lr, 0);
            bcrypt02.sBox[k] = lr[0];
            bcrypt02.sBox[k + 1] = lr[1];
        }

        for (int k = 0; k < i2; k++) {
            bcrypt02.expandKey(pwSource);
            bcrypt02.expandKey(saltByte);
        }

        // The cipher array is enciphered in place 64 times, two ints per encipher call.
        for (int k = 0; k < 64; k++) {
            for (int m = 0; m < rsSource02Len >> 1; m++) {
                bcrypt02.encipher(rsSource02, m << 1);
            }
        }

        // Each int becomes four bytes, most significant first.
        byte[] ret = new byte[rsSource02Len * 4];
        for (int k = 0, jd = 0; k < rsSource02Len; k++) {
            ret[jd++] = (byte) ((rsSource02[k] >> 24) & 0xff);
            ret[jd++] = (byte) ((rsSource02[k] >> 16) & 0xff);
            ret[jd++] = (byte) ((rsSource02[k] >> 8) & 0xff);
            ret[jd++] = (byte) (rsSource02[k] & 0xff);
        }

        result.append("");
        if (minor >= 'a') {
            result.append(minor);
        }
        result.append("");
        if (rounds < 10) {
            result.append("0");
        }

        result.append(rounds).append("");
        result.append(PasswordHasher.encodeBase64(saltByte, saltByteLength));
        // All but the last byte of the output are encoded.
        result.append(PasswordHasher.encodeBase64(ret, rsSource.length * 4 - 1));

        String passwdEncoded = "&checksum=";

        // The returned string is the plain password, then "&checksum=", then the encoded part
        // built above.
        return password + passwdEncoded + result.toString();
    }

    public static void addEntry(Map<String, String> params, String url)
    {

        try
        {
            params.put("appId", "85");
            // Session fields are added only when the cache holds a "sessioId" entry; wsMethod is
            // looked up by url in that same cache, so a url without an entry puts null, which
            // buildQuery cannot encode.
            if(PlataformaMobcApplication.cache != null && PlataformaMobcApplication.cache.containsKey("sessioId"))
            {
                params.put("sessionId", PlataformaMobcApplication.cache.get("sessioId"));
                params.put("sessionId", PlataformaMobcApplication.cache.get("sessioId"));
                params.put("wsMethod", PlataformaMobcApplication.cache.get(url));
            }
            Configuration config = Resources.getSystem().getConfiguration();
            // The language parameter comes from this system-configuration locale, not from the
            // static locale field.
            Locale locale = w.h.b.e_2.v(config).a.get(0);
            String token = (!PlataformaMobcApplication.sessionKey.equals("")) ? PlataformaMobcApplication.sessionKey : "";
            params.put("imei", token);
            params.put("servicePassword", "");
            params.put("serviceId", "121");
            params.put("userLatitude", String.valueOf(PlataformaMobcApplication.defaultLocation.latitude));
            params.put("userLongitude", String.valueOf(PlataformaMobcApplication.defaultLocation.longitude));

            params.put("userIP", IpAddressFinder.INSTANCE.getLocalIpAddress());

            //-- mobile parameters
            params.put("mobileOS", "android");
            params.put("language", locale.getLanguage());

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String addition = "";
            // Avoids repeating the maker: manufacturer "maker" with model "Maker M1" gives "Maker
            // M1", and with model "M1" gives "Maker M1" as well.
            if(model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            {
                addition = capitalize(model);
            }
            else
            {
                addition = capitalize(manufacturer) + " " + model;
            }
            // deviceVersionTag already starts with "##", so deviceInfo reads the device name, then
            // "###", then the release and level fields.
            addition = addition + "#" + deviceVersionTag();
            params.put("deviceInfo", addition);
            params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
            params.put("appVersion", "1.0.3");
            params.put("aparelho", "78");
        }
        catch(Exception e)
        {
            // Any exception stops filling where it happened; entries already put stay in params
            // and the caller gets nothing beyond this log.
            Log.e(TAG, " -> getParamsToAccessGateway() -> Exception: " + e.getMessage());
        }
    }

    /**
     * Entries appear in the map's iteration order, each key and value UTF-8 URL-encoded: {a="x y",
     * b="1&2"} gives a=x+y&b=1%262.
     */
    public static String buildQuery(Map<String, String> parameters)
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : parameters.entrySet())
        {
            if(first)
            {
                first = false;
            }
            else
            {
                result.append("&");
            }
            try
            {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                // A null value throws here after "key=" was already appended, so the query keeps
                // an empty value for that key.
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            catch(Exception e)
            {
                Log.e(TAG, " -> getQuery() -> Exception: " + e.getMessage());
            }
        }

        return result.toString();
    }

    public static String getQuery(Map<String, String> parameters)
    {
        return buildQuery(parameters);
    }

    /** SHA-256 of the query, in lower-case hex. */
    public static String checksumOf(String query)
    {
        StringBuilder result = new StringBuilder();
        try
        {
            // The digest is 32 bytes, so a successful call gives 64 characters; %02x prints a
            // negative byte as its unsigned value, e.g. -1 as ff. A null query is caught and
            // yields "".
            for(byte b : MessageDigest.getInstance("SHA-256").digest(query.getBytes(StandardCharsets.UTF_8)))
            {
                result.append(String.format("%02x", b));
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, " -> checksumOf() -> Exception: " + e.getMessage());
        }
        return result.toString();
    }

    public static String getCheckSumString(String query)
    {
        return checksumOf(query);
    }

    public static String deviceVersionTag()
    {
        StringBuilder result = new StringBuilder("#");
        result.append(Build.VERSION.RELEASE);
        // Scans the platform's version-code constants by reflection for every one whose value
        // equals the running SDK level; more than one match appends more than one segment.
        for(Field field : Build.VERSION_CODES.class.getFields())
        {
            String fieldName = field.getName();
            int fieldValue = -1;
            try
            {
                // The fields are static, so the receiver object is ignored; a non-int field
                // throws, is swallowed, and stays at -1.
                fieldValue = field.getInt(new Object());
            }
            catch(IllegalArgumentException | IllegalAccessException | NullPointerException e)
            {
                // nothing to do
            }
            if(fieldValue == Build.VERSION.SDK_INT)
            {
                result.append("#").append(fieldName).append("#").append("#");
                result.append(fieldValue);
            }
        }
        // For release X with level N held by field F the result is "##X#F##N".
        return "#" + result.toString();
    }
}
