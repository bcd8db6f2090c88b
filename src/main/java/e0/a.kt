package e0

object a {
    /**
     * Standard Base64 alphabet: 64 characters, each character's index is the 6-bit value it
     * encodes.
     */
    @JvmField
    val BASE64 = ByteString.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").g

    init {
        // URL-safe alphabet; the result is not kept
        ByteString.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_")
    }
}
