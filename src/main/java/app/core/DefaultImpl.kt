/*
 * Empty implementation of Defaults, used as its shared DEFAULT instance.
 */
package app.core

class DefaultImpl : Defaults {
}
