// Stands in for material-dialogs 0.9.x under its obfuscated names: x.a.a.g = MaterialDialog,
// g.a = MaterialDialog.Builder, g.f = SingleButtonCallback, g.d = InputCallback,
// g.b = ButtonCallback, x.a.a.b = DialogAction, x.a.a.h = DialogUtils. Everything hands on to the
// served com.afollestad.materialdialogs classes.
// The builder also carries the readable names that the tree's DialogBuilder / DialogColors
// renamings use for the same call positions (they import this class under those names).
package x.a.a

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.util.DialogUtils

typealias b = DialogAction

/** DialogUtils: c = getActionTextStateList; the readable renamings call it getColor, tint, resolveColor. */
object h {
    @JvmStatic fun c(context: Context, colorRes: Int): ColorStateList = DialogUtils.getActionTextStateList(context, colorRes)
    @JvmStatic fun getColor(context: Context, colorRes: Int) = c(context, colorRes)
    @JvmStatic fun tint(context: Context, colorRes: Int) = c(context, colorRes)
    @JvmStatic fun resolveColor(context: Context, colorRes: Int) = c(context, colorRes)
}

/** A MaterialDialog, as the callbacks receive it. */
class g(val dialog: MaterialDialog) {
    constructor(builder: a) : this(builder.real.build())

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
    fun cancel() = dialog.cancel()

    /**
     * Every callback wraps the dialog in a new g, so the g received there is not the same object
     * as the one build() returned; in the library both are the one MaterialDialog.
     */
    fun interface f : MaterialDialog.SingleButtonCallback {
        fun a(dialog: g, which: DialogAction)
        override fun onClick(dialog: MaterialDialog, which: DialogAction) = a(g(dialog), which)
    }

    fun interface d : MaterialDialog.InputCallback {
        fun a(dialog: g, input: CharSequence)
        override fun onInput(dialog: MaterialDialog, input: CharSequence) = a(g(dialog), input)
    }

    abstract class b : MaterialDialog.ButtonCallback() {
        open fun a(dialog: g) {}
        override fun onAny(dialog: MaterialDialog) = a(g(dialog))
    }

    class a(context: Context) {
        val real = MaterialDialog.Builder(context)

        val a: Context get() = real.context
        val a_4 get() = a
        fun a(colorRes: Int) = apply { real.contentColorRes(colorRes) }
        /**
         * This setter and those of b, k, l, m, p, t and u pass on only non-null values, so
         * assigning null leaves whatever the builder already had, whereas in the library the null
         * field would apply at build.
         */
        var B: Drawable? = null
            set(v) { field = v; if (v != null) real.icon(v) }
        var b: CharSequence? = null
            set(v) { field = v; if (v != null) real.title(v) }
        var b_3: CharSequence? get() = b; set(v) { b = v }
        fun b(hint: CharSequence, prefill: CharSequence, callback: d) = apply { real.input(hint, prefill, callback) }
        fun c(color: Int) = apply { real.negativeColor(color) }
        fun d(color: Int) = apply { real.positiveColor(color) }
        fun e(colorRes: Int) = apply { real.positiveColorRes(colorRes) }
        fun f(textRes: Int) = apply { real.positiveText(textRes) }
        fun g(): g = build().also { it.show() }
        fun h(colorRes: Int) = apply { real.titleColorRes(colorRes) }
        var h_2: Int = 0
            set(v) { field = v; real.titleColor(v) }
        fun j(color: Int) = apply { real.widgetColor(color) }
        var k: CharSequence? = null
            set(v) { field = v; if (v != null) real.content(v) }
        var k_2 by this::k
        var l: CharSequence? = null
            set(v) { field = v; if (v != null) real.positiveText(v) }
        var m: CharSequence? = null
            set(v) { field = v; if (v != null) real.negativeText(v) }
        /** negativeColor; S is the flag that negativeColor(ColorStateList) sets with it. */
        var p: ColorStateList? = null
            set(v) { field = v; if (v != null) real.negativeColor(v) }
        var S = false
        var t: f? = null
            set(v) { field = v; if (v != null) real.onPositive(v) }
        var u: f? = null
            set(v) { field = v; if (v != null) real.onNegative(v) }
        /** cancelable(b) also sets canceledOnTouchOutside, which x sets after it. */
        var w = true
            set(v) { field = v; real.cancelable(v) }
        var w_3 by this::w
        var x = true
            set(v) { field = v; real.canceledOnTouchOutside(v) }
        var x_3 by this::x
        var I: CharSequence? = null
        var J: CharSequence? = null
        var K: d? = null
        var L = false
        var M: Int = 0
            set(v) { field = v; real.inputType(v) }

        fun build(): g {
            K?.let { real.input(I, J, L, it) }
            return g(real.build())
        }

        // The readable renamings, by the position they take in the same call sequence.
        fun show() = g()
        val colorStates get() = a
        val context get() = a
        fun setTitleColor(colorRes: Int) = h(colorRes)
        fun titleBarColor(colorRes: Int) = h(colorRes)
        fun setPrimaryColor(colorRes: Int) = h(colorRes)
        var titleColor = 0
            set(v) { field = v; h(v) }
        var headerColor by this::titleColor
        fun setTextColor(colorRes: Int) = a(colorRes)
        fun setBackgroundColor(colorRes: Int) = a(colorRes)
        fun closeIconColor(colorRes: Int) = a(colorRes)
        fun setSecondaryColor(colorRes: Int) = a(colorRes)
        var icon by this::B
        fun setIcon(icon: Drawable?) = apply { B = icon }
        var title: CharSequence? get() = b; set(v) { b = v }
        fun setTitle(title: CharSequence?) = apply { b = title }
        var message by this::k
        var description by this::k
        fun setMessage(message: CharSequence?) = apply { k = message }
        var positiveText by this::l
        var positiveButtonText by this::l
        var mainButtonText by this::l
        fun setPositiveText(text: CharSequence?) = apply { l = text }
        var negativeText by this::m
        fun setButtonText(textRes: Int) = f(textRes)
        fun mainButtonRes(textRes: Int) = f(textRes)
        fun setButtonColor(colorRes: Int) = e(colorRes)
        fun setPositiveColor(colorRes: Int) = e(colorRes)
        fun mainButtonColor(colorRes: Int) = e(colorRes)
        var buttonColor = 0
            set(v) { field = v; e(v) }
        var buttonBackground by this::p
        var buttonTextColor by this::p
        var titleTextColor by this::p
        var textColor by this::p
        fun setButtonColor(colors: ColorStateList?) = apply { p = colors }
        var isSpannedText by this::S
        var showDivider by this::S
        var isCancelable by this::w
        @set:JvmName("cancelable") var cancelable by this::w
        var isDismissible by this::w
        fun setCancelable(value: Boolean) = apply { w = value }
        fun setCancelableOnTouchOutside(value: Boolean) = apply { w = value }
        var isCanceledOnTouchOutside by this::x
        var isCancelableOnTouchOutside by this::x
        var closeOnTouchOutside by this::x
        @set:JvmName("canceledOnTouchOutside") var canceledOnTouchOutside by this::x
        fun setCancelableOnBack(value: Boolean) = apply { x = value }
        var listener by this::t
        var buttonListener by this::t
        var positiveListener by this::t
        fun setListener(listener: f?) = apply { t = listener }
        var negativeListener by this::u
    }
}
