/*
 * Validates masked input on every edit and reformats the field's digits into the mask.
 * onTextChanged first picks a check by the exact mask string: full date, month/year, CPF, CNPJ, or
 * a few masks accepted as they are. Each check sets valid and the field error and notifies the
 * listener; any other mask gets no check. The method then rebuilds the text and calls setText,
 * which re-enters onTextChanged with the masked text. That nested pass validates again and, with
 * skipNextChange set, only records previousDigits, so the validity computed from the masked text
 * is the one left standing.
 */
package app.forms

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import br.com.renvavex.mobfacil.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.InputMismatchException
import java.util.concurrent.atomic.AtomicBoolean

class ValidatingMaskWatcher(
    private val mask: String,
    private val editText: EditText,
    private val valid: AtomicBoolean,
    private val listener: MaskUtils.RefreshListener,
    private val context: Context
) : TextWatcher {

    /**
     * True only between a rebuild's setText and the nested call it causes. previousDigits holds
     * the digits of the last masked text and is compared to tell typing from deleting.
     */
    private var skipNextChange = false
    private var previousDigits = ""
    private var previousMask = ""

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // Text under three characters that is short of the mask length is reset to invalid with no
        // error shown. The card mask skips this test and always reaches its branch.
        if (s.length != mask.length && s.length < 3 && mask != "#### #### #### #############") {
            valid.set(false)
            editText.error = null
            listener.onStateChanged()
        } else {

            when (mask) {

                "##/##/####" -> {

                    // Define o formato de data
                    // Exemplo de data válida: 14/10/2014
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    // Non-lenient parsing rejects out-of-range days or months, such as 31/02/2014,
                    // instead of rolling them over. The length check then refuses partial dates
                    // like 14/10/20 that the parser still accepts.
                    sdf.isLenient = false

                    /* Faz o parsing da data e caso ela seja inválida uma excessão será disparada */
                    var isValid = false
                    try {
                        sdf.parse(s.toString())

                        // Data válida
                        isValid = s.length == mask.length
                    } catch (exp: ParseException) {

                        // Data inválida
                        isValid = false
                    }

                    if (isValid) {

                        println(s)

                        // Marca o campo como válido
                        editText.error = null
                        valid.set(true)
                        listener.onStateChanged()
                    } else {

                        // Marca o campo como inválido
                        editText.error = context.getString(R.string.data_invalida_ex)
                        // The error stays on the field until a later valid edit clears it, and
                        // this branch does not call the listener.
                        valid.set(false)
                    }
                }

                "(##) #####-####" -> {

                    // Marca o campo como válido
                    editText.error = null
                    // This branch and the next two fixed masks are accepted at any length once the
                    // text passes the short-text test above.
                    valid.set(true)
                    listener.onStateChanged()
                }

                "#########################" -> {

                    // Marca o campo como válido
                    editText.error = null
                    valid.set(true)
                    listener.onStateChanged()
                }

                "#### #### #### #############" -> {

                    // Marca o campo como válido
                    valid.set(true)
                    // Unlike the other accepting branches, this one leaves any existing error in
                    // place.
                    listener.onStateChanged()
                }

                "#####" -> {

                    // Marca o campo como válido
                    editText.error = null
                    valid.set(true)
                    listener.onStateChanged()
                }

                "##/##" -> {

                    // Data argumento data completa
                    val dataComplemento = "01/$s"

                    // Prefixing day 01 turns month/year into a full date. For example, "12/25"
                    // becomes "01/12/25" and passes, while "13/25" fails on month 13.
                    var isValid = false

                    if (dataComplemento != null) {

                        // Define o formato de data
                        // Exemplo de data válida: 14/10/2014
                        val sdf = SimpleDateFormat("dd/MM/yy")
                        sdf.isLenient = false

                        /* Faz o parsing da data e caso ela seja inválida uma excessão será disparada */
                        try {
                            sdf.parse(dataComplemento.toString())
                            // Data válida
                            isValid = s.length == mask.length
                        } catch (exp: ParseException) {
                            // Data inválida
                            isValid = false
                        }

                    }

                    if (isValid) {
                        println(s)

                        // Marca o campo como válido
                        editText.error = null
                        valid.set(true)
                        listener.onStateChanged()
                    } else {

                        // Marca o campo como inválido
                        editText.error = context.getString(R.string.data_invalida)
                        valid.set(false)
                    }
                }

                "###.###.###-##" -> {

                    // Remove as máscaras
                    val cpf = MaskUtils.stripSymbols(s.toString())

                    // cpf holds only the digits. Every repeated-digit string would pass the
                    // check-digit math, so those strings are refused by value, as is any length
                    // other than 11.
                    var cpfValid = false

                    // Limpa o CPF
                    if (cpf == "00000000000" || cpf == "11111111111" || cpf == "22222222222" || cpf == "33333333333" || cpf == "44444444444" || cpf == "55555555555" || cpf == "66666666666" || cpf == "77777777777" || cpf == "88888888888" || cpf == "99999999999" || cpf.length != 11) {

                        cpfValid = false

                    } else {

                        var dig10 = '0'
                        var dig11 = '0'
                        var sm = 0
                        var i = 0
                        var r = 0
                        var num = 0
                        var weight = 0

                        // Calculo do 1o. Digito Verificador
                        try {
                            sm = 0
                            weight = 10
                            i = 0
                            // First check digit: the nine leading digits weighted 10 down to 2.
                            // For 111.444.777-35 the sum is 162, and 162 % 11 = 8.
                            while (i < 9) {
                                num = cpf[i] - '0'
                                sm += num * weight
                                weight = weight - 1
                                i++
                            }

                            // r ranges from 1 to 11, and 10 or 11 map to '0'. Otherwise r + 48 is
                            // the ASCII digit; in the example r = 3, so dig10 is '3'.
                            r = 11 - sm % 11
                            if (r == 10 || r == 11)
                                dig10 = '0'
                            else
                                dig10 = (r + 48).toChar()

                            // Calculo do 2o. Digito Verificador
                            sm = 0
                            weight = 11
                            i = 0
                            // Second check digit: ten digits, including the first check digit,
                            // weighted 11 down to 2. The example sums to 204, 204 % 11 = 6 and r =
                            // 5, which matches the final '5'.
                            while (i < 10) {
                                num = cpf[i] - '0'
                                sm += num * weight
                                weight = weight - 1
                                i++
                            }

                            r = 11 - sm % 11
                            if (r == 10 || r == 11)
                                dig11 = '0'
                            else
                                dig11 = (r + 48).toChar()

                            // Verifica se os digitos calculados conferem com os digitos informados.
                            if (dig10 == cpf[9] && dig11 == cpf[10])
                                cpfValid = true
                            else
                                cpfValid = false

                        } catch (erro: InputMismatchException) {
                            cpfValid = false
                        }

                    }
                    if (cpfValid) {
                        println(s)

                        // Marca o campo como VÁLIDO
                        editText.error = null
                        valid.set(true)
                        listener.onStateChanged()
                    } else {
                        // Marca o campo como inválido
                        editText.error = context.getString(R.string.cpf_invalida)
                        valid.set(false)
                    }
                }

                "##.###.###/####-##" -> {
                    // Remove as máscaras
                    val cnpj = MaskUtils.stripSymbols(s.toString())

                    // cnpj holds only the digits and is refused by the same repeated-digit and
                    // length rule as the CPF, with length 14.
                    var cnpjValid = false

                    // Limpa o CNPJ
                    if (cnpj.equals("00000000000000") || cnpj.equals("11111111111111") || cnpj.equals("22222222222222") || cnpj.equals("33333333333333") || cnpj.equals("44444444444444") || cnpj.equals("55555555555555") || cnpj.equals("66666666666666") || cnpj.equals("77777777777777") || cnpj.equals("88888888888888") || cnpj.equals("99999999999999") || cnpj.length != 14) {
                        cnpjValid = false
                    } else {

                        var dig13 = '0'
                        var dig14 = '0'
                        var peso = 0
                        var i = 0
                        var r = 0
                        var num = 0

                        try {
                            /* Cálculo do 1o. Digito Verificador */
                            peso = 0
                            r = 0
                            /* resto */
                            i = 11
                            run {
                                // Walks indices 11 down to 0 with weights 2 to 9 and then 2 to 5,
                                // because r wraps at 8. For 11.222.333/0001-81 the sum is 102.
                                while (i >= 0) {
                                    /* da direita p/ esquerda */
                                    num = cnpj[i] - '0'
                                    peso = peso + num * (2 + r++) /* o peso muda aqui */
                                    // weights cycle from 2 to 9
                                    if (r == 8)
                                        r = 0
                                    i--
                                }
                            }

                            r = peso % 11
                            // Here r is the remainder itself: 0 or 1 give '0', otherwise 11 - r +
                            // 48 is the digit. In the example 102 % 11 = 3, so dig13 is '8'.
                            if (r == 0 || r == 1)
                                dig13 = '0'
                            else dig13 = (11 - r + 48).toChar()

                            /* Cálculo do 2o. Digito Verificador */
                            peso = 0
                            r = 0
                            /* resto */
                            i = 12
                            // The same walk starts from index 12, so the first check digit gets
                            // weight 2. The example sums to 120 with remainder 10, so dig14 is
                            // '1'.
                            while (i >= 0) {
                                /*
						 * da direita p/ esquerda
						 */
                                num = cnpj[i] - '0'
                                peso = peso + num * (2 + r++) /* o peso muda aqui */
                                if (r == 8)
                                    r = 0
                                i--
                            }

                            r = peso % 11
                            if (r == 0 || r == 1)
                                dig14 = '0'
                            else dig14 = (11 - r + 48).toChar()

                            if (dig13 == cnpj[12] && dig14 == cnpj[13])
                                cnpjValid = true
                            else
                                cnpjValid = false
                        } catch (erro: InputMismatchException) {
                            cnpjValid = false
                        }

                    }

                    if (cnpjValid) {
                        println(s)

                        // Marca o campo como VÁLIDO
                        editText.error = null
                        valid.set(true)
                        listener.onStateChanged()
                    } else {

                        // Marca o campo como inválido
                        editText.error = context.getString(R.string.cnpj_invalido)
                        valid.set(false)
                    }
                }

                else -> {}

            }

        }

        // This runs after validation on both passes. The nested pass from setText only stores the
        // masked text's digits and returns, so formatting happens once per user edit.
        val digits = MaskUtils.stripSymbols(s.toString())
        if (skipNextChange) {
            previousDigits = digits
            skipNextChange = false
            return
        }

        previousMask = mask
        var result = ""
        var digitIndex = 0
        for (charPos in mask) {
            // Literals go in only while the digit count has grown. With the CPF mask, "1234" after
            // "123" gives "123.4" before the digits run out. When deleting, literals are skipped
            // and digits fill their places, so "123." after "123.4" becomes "123".
            if (charPos != '#' && digits.length > previousDigits.length) {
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
        // The cursor goes to the end because the rebuilt text replaces the whole field.
        editText.setSelection(result.length)
    }

    override fun afterTextChanged(s: Editable) {}

}
