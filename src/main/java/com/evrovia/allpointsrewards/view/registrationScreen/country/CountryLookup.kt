/*
 * Prepares and checks the text fields of the account forms. Each setup method sets the keyboard's
 * input type and adds a watcher that clears the layout's error on any edit, so a message put there
 * by a validation goes away as soon as the user types. Each validation reduces the field's text to
 * one boolean and hands it to check, which both shows or clears the error and returns the result
 * as Either. The mobile setup returns its watcher, and the caller must pass it back as previous on
 * the next call so that only one mobile watcher stays attached.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText
import app.either.Either
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.regex.Pattern

/**
 * The pattern is compiled on first use.
 */
fun lazyPattern(regex: String): Lazy<Pattern> = lazy { Pattern.compile(regex) }

/**
 * A TextWatcher whose callbacks do nothing unless overridden.
 */
open class TextWatcherAdapter : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/**
 * The country's alpha-2 code is the default region, so a number written without a leading + is
 * read as a national number of that country; text that libphonenumber cannot read raises its
 * NumberParseException.
 */
fun PhoneNumberUtil.parseNumber(number: String, country: Country): Phonenumber.PhoneNumber =
    parse(number, country.isoAlpha2)

fun PhoneNumberUtil.formatNumber(number: Phonenumber.PhoneNumber, format: PhoneNumberUtil.PhoneNumberFormat): String =
    format(number, format)

/**
 * Country lookup and the input rules of the account forms. A validation returns Left with the
 * message it shows on the input layout, or Right when the input is valid.
 */
object CountryLookup {

    /**
     * Matches an ISO alpha-2 or alpha-3 code or an English name, ignoring case.
     */
    fun findCountry(value: String): Country? = Country.values().firstOrNull {
        // Case is ignored but surrounding spaces are not trimmed; the first constant in
        // declaration order that matches any of the three fields wins, and no match gives null.
        value.equals(it.isoAlpha2, true) || value.equals(it.isoAlpha3, true) || value.equals(it.displayName, true)
    }

    fun setupEmailInput(context: Context, email: String?, input: EditText, layout: TextInputLayout) {
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // A null email leaves the field's current text as it is.
        email?.let { input.setText(it) }
        clearErrorOnEdit(input, layout)
    }

    fun setupPasswordInput(context: Context, input: EditText, layout: TextInputLayout) {
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        clearErrorOnEdit(input, layout)
    }

    fun setupPinInput(context: Context, input: EditText, layout: TextInputLayout) {
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        clearErrorOnEdit(input, layout)
    }

    fun setupCardNumberInput(context: Context, input: EditText, layout: TextInputLayout) {
        clearErrorOnEdit(input, layout)
    }

    /**
     * Replaces the previous watcher of the mobile field with one for the country: North American
     * numbers get the (###) ###-#### mask. The formatted number is passed to onChange.
     */
    fun setupMobileInput(
        context: Context,
        input: EditText,
        layout: TextInputLayout,
        country: Country,
        mobile: String,
        previous: TextWatcher?,
        onChange: (String) -> Unit
    ): TextWatcher {
        // Removing the old watcher first keeps a change of country from leaving the mask or a
        // second onChange call attached to the field.
        previous?.let(input::removeTextChangedListener)
        input.inputType = InputType.TYPE_CLASS_PHONE
        // Only dialing code 1 gets the masked watcher; every other country gets a plain one that
        // passes the text on as typed.
        val watcher = if (country.dialingCode == 1) {
            object : MaskTextWatcher("(###) ###-####", Char::isDigit) {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    layout.error = null
                    onChange(s?.toString().orEmpty())
                }
            }
        } else {
            object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    layout.error = null
                    onChange(s?.toString().orEmpty())
                }
            }
        }
        input.addTextChangedListener(watcher)
        // The watcher is attached before setText, so seeding the field already triggers onChange;
        // only digits are kept, e.g. "555-123-4567" is written as "5551234567".
        input.setText(mobile.filter(Char::isDigit))
        return watcher
    }

    fun validateEmail(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        check(context, layout, Patterns.EMAIL_ADDRESS.matcher(input.text?.toString().orEmpty().trim()).matches(), R.string.error_invalid_email)

    fun validatePassword(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        check(context, layout, !input.text.isNullOrBlank(), R.string.error_empty_password)

    // There is no length rule, so a single digit passes; isDigit also accepts non-ASCII Unicode
    // digits.
    fun validatePin(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        check(context, layout, input.text?.toString().orEmpty().let { it.isNotEmpty() && it.all(Char::isDigit) }, R.string.error_invalid_pin)

    // A space fails the letter-or-digit test, so only a non-empty run of letters and digits
    // passes.
    fun validateCardNumber(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        check(context, layout, input.text?.toString().orEmpty().let { it.isNotBlank() && it.all(Char::isLetterOrDigit) }, R.string.error_invalid_card_number)

    // The layout's error is set either way: it becomes null on success, or the resolved message on
    // failure, and that same string is returned in Left.
    private fun check(context: Context, layout: TextInputLayout, valid: Boolean, messageId: Int): Either<String, Unit> =
        if (valid) {
            layout.error = null
            Either.right(Unit)
        } else {
            val message = context.getString(messageId)
            layout.error = message
            Either.left(message)
        }

    // Each call adds one more watcher; all it does is set the error to null, so extra watchers
    // only repeat that effect.
    private fun clearErrorOnEdit(input: EditText, layout: TextInputLayout) {
        input.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                layout.error = null
            }
        })
    }
}
