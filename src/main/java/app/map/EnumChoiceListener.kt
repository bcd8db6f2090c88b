/*
 * Stores a single-choice dialog pick into two caller-owned IntRefs: the option's numeric value and
 * its index. Each option must be a Number.
 */
package app.map

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class EnumChoiceListener(
        private val valueRef: Ref.IntRef,
        private val options: ArrayList<*>,
        private val indexRef: Ref.IntRef
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        valueRef.element = (options[which] as Number).toInt()
        indexRef.element = which
    }

}
