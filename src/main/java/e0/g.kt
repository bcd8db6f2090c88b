/*
 * OutputStream adapter that writes into Buffer e through j0 and k0; close and flush do nothing.
 */
package e0

import java.io.OutputStream

class g(val e: Buffer?) : OutputStream() {
    override fun close() {}

    override fun flush() {}

    override fun toString(): String {
        return "$e.outputStream()"
    }

    override fun write(data: ByteArray, offset: Int, byteCount: Int) {
        e!!.j0(data, offset, byteCount)
    }

    override fun write(b: Int) {
        e!!.k0(b)
    }
}
