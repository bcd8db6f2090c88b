/*
 * Formats typed digits into a mask and flags whether the field is complete. Each change sets valid
 * and notifies the listener, then rebuilds the text from its digits. The setText this causes
 * re-enters onTextChanged, where skipNextChange makes that nested call only record lastDigits.
 */
package app.forms

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.concurrent.atomic.AtomicBoolean

class MaskWatcher(
    private val mask: String,
    private val editText: EditText,
    private val valid: AtomicBoolean,
    private val listener: MaskUtils.RefreshListener
) : TextWatcher {
    private var skipNextChange = false
    private var lastDigits = ""

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Marks the field valid when the mask is filled, and invalid otherwise.
        if (s.length == mask.length || mask == "#### #### #### #############") {
            editText.error = null
            valid.set(true)
            listener.onStateChanged()
        } else {
            valid.set(false)
            listener.onStateChanged()
        }
        // Unlike MaskUtils.stripSymbols, this also drops commas.
        val digits = s.toString()
            .replace(Regex("[.]"), "")
            .replace(Regex("[-]"), "")
            .replace(Regex("[/]"), "")
            .replace(Regex("[(]"), "")
            .replace(Regex("[)]"), "")
            .replace(Regex(" "), "")
            .replace(Regex(","), "")
        if (skipNextChange) {
            lastDigits = digits
            skipNextChange = false
            return
        }

        var result = ""
        var digitIndex = 0
        for (charPos in mask) {
            // Mask literals are inserted only while the digit count has grown since the last
            // rebuild. For example, mask "##/##" with digits "123" after "12" gives "12/3", and
            // the loop stops when the digits run out.
            if (charPos != '#' && digits.length > lastDigits.length) {
                result += charPos
            } else {
                try {
                    result += digits[digitIndex++]
                } catch (e: Exception) {
                    break
                }
            }
        }
        skipNextChange = true
        editText.setText(result)
        editText.setSelection(result.length)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
