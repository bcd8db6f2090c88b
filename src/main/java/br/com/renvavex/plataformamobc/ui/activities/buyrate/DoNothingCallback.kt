/*
 * Shared callback whose only method ignores both arguments and does nothing.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import x.a.a.b
import x.a.a.g

object DoNothingCallback : g.f {
    override fun a(dialog: g, which: b) {}
}
