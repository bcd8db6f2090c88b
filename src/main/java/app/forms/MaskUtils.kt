/*
 * Builds text watchers that format and validate input against a mask, and strips mask symbols from
 * text. createWatcher, watcher and the ValidatingMaskWatcher function all end in the same
 * ValidatingMaskWatcher constructor, with the context moved to the last argument.
 */
package app.forms

import android.content.Context
import android.text.TextWatcher
import android.widget.EditText
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

object MaskUtils {
    fun createWatcher(
        context: Context,
        mask: String,
        ediTxt: EditText,
        validate: AtomicBoolean,
        refreshInterface: RefreshListener
    ): TextWatcher {
        return ValidatingMaskWatcher(mask, ediTxt, validate, refreshInterface, context)
    }

    fun watcher(context: Context, mask: String, ediTxt: EditText, validate: AtomicBoolean, refreshInterface: RefreshListener) =
        createWatcher(context, mask, ediTxt, validate, refreshInterface)

    /**
     * This function shares its name with the class; the fully qualified call inside reaches the
     * constructor, not this function again.
     */
    fun ValidatingMaskWatcher(mask: String, editText: EditText, valid: AtomicBoolean, listener: RefreshListener, context: Context) =
        app.forms.ValidatingMaskWatcher(mask, editText, valid, listener, context)

    interface RefreshListener {
        fun onStateChanged()
    }

    /**
     * Removes the mask symbols (. - / ( ) and spaces) from the given text
     *
     * @param s text with mask symbols
     * @return the text without mask symbols
     */
    fun stripSymbols(s: kotlin.String): kotlin.String {

        var ss = s

        // Remove as máscaras
        ss = Pattern.compile("[.]").matcher(ss).replaceAll("")
        // Each pass removes one symbol. Commas and other characters stay, so "1.234,5" becomes
        // "1234,5".
        ss = Pattern.compile("[-]").matcher(ss).replaceAll("")
        ss = Pattern.compile("[/]").matcher(ss).replaceAll("")
        ss = Pattern.compile("[(]").matcher(ss).replaceAll("")
        ss = Pattern.compile(" ").matcher(ss).replaceAll("")
        ss = Pattern.compile("[)]").matcher(ss).replaceAll("")

        return ss
    }
 }
