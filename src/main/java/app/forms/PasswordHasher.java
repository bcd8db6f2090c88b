/*
 * Reaches jBCrypt's private constants and routines by reflection, so a caller can run bcrypt's
 * steps itself on its own boxes. The static arrays are read once, when the class loads. encipher
 * and expandKey first load pBox and sBox into a private BCrypt, so both fields must be set before
 * either call. A reflective failure, such as a missing member, becomes an IllegalStateException.
 */
package app.forms;

import org.mindrot.jbcrypt.BCrypt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The Blowfish parts of bcrypt that RequestUtils.hashPassword drives itself: the initial boxes, the bcrypt
 * base64 and the key schedule, handed on to jBCrypt's own (which keeps them private).
 */
public class PasswordHasher
{
    /**
     * Field.get returns jBCrypt's arrays themselves, not copies, so writing into them alters
     * jBCrypt's static tables.
     */
    public static final int[] INITIAL_P = (int[]) field(null, "P_orig");
    public static final int[] INITIAL_S = (int[]) field(null, "S_orig");
    public static final int[] INITIAL_CIPHER = (int[]) field(null, "bf_crypt_ciphertext");

    public int[] pBox;
    public int[] sBox;
    private final BCrypt bcrypt = new BCrypt();

    public static String encodeBase64(byte[] data, int length)
    {
        return (String) call(null, "encode_base64", new Class<?>[]{byte[].class, int.class}, data, length);
    }

    public static byte decodeChar(char c)
    {
        return (Byte) call(null, "char64", new Class<?>[]{char.class}, c);
    }

    /**
     * offset is a one-element array so that the callee can advance it between calls.
     */
    public static int streamToWord(byte[] data, int[] offset)
    {
        return (Integer) call(null, "streamtoword", new Class<?>[]{byte[].class, int[].class}, data, offset);
    }

    public void encipher(int[] lr, int offset)
    {
        call(withBoxes(), "encipher", new Class<?>[]{int[].class, int.class}, lr, offset);
    }

    public void expandKey(byte[] key)
    {
        call(withBoxes(), "key", new Class<?>[]{byte[].class}, key);
    }

    /** jBCrypt works on its own P and S: give it this hasher's boxes. */
    private BCrypt withBoxes()
    {
        try {
            for (String name : new String[]{"P", "S"}) {
                Field f = BCrypt.class.getDeclaredField(name);
                f.setAccessible(true);
                // The boxes are assigned by reference, so the work done by jBCrypt's key routine
                // lands in pBox and sBox themselves.
                f.set(bcrypt, name.equals("P") ? pBox : sBox);
            }
            return bcrypt;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object target, String name)
    {
        try {
            Field f = BCrypt.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args)
    {
        try {
            Method m = BCrypt.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            // A null target invokes a static member. InvocationTargetException is a
            // ReflectiveOperationException too, so an exception thrown inside jBCrypt also
            // surfaces as IllegalStateException.
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
