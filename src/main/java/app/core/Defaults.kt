/*
 * Member-less interface; its companion keeps one DefaultImpl as the Java-visible DEFAULT field.
 */
package app.core

interface Defaults {
    companion object {
        @JvmField
        val DEFAULT: Defaults = DefaultImpl()
    }
}
