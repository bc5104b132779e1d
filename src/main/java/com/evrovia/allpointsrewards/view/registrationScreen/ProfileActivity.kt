/*
 * Runs one form in two modes, fixed when the activity object is created. Signed out, it creates an
 * account; signed in, it loads the current consumer with fetchConsumer and fills the form for
 * editing. Submitting runs validate and builds a ConsumerBody from the fields. It then posts the
 * body for sign-up, or puts it under the stored guid for an edit, while a progress dialog shows.
 * onSaved stores the new session on sign-up, updates the stored first name and returns SignedUp to
 * the caller, which reads it back through handleResult.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.either.Either
import app.error.handling.combinedErrorHandler
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.model.v1Service.ConsumerBody
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.fetchConsumer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.country.BirthdayPickerDialogFragment
import com.evrovia.allpointsrewards.view.registrationScreen.country.Country
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryAdapter
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.allpointsrewards.view.registrationScreen.country.DateSelectedListener
import com.evrovia.allpointsrewards.view.registrationScreen.country.parseNumber
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Sign-up form when signed out, profile edit when signed in.
 */
class ProfileActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost, DateSelectedListener {

    /**
     * start and handleResult share one request code derived from the class name, so a caller needs
     * no constant of its own.
     */
    companion object launcher {

        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, ProfileActivity::class.java)

        fun start(fragment: Fragment) {
            fragment.startActivityForResult(createIntent(), requestCode())
        }

        /**
         * Result codes are read as SignUpResult ordinals. 0, which is also
         * Activity.RESULT_CANCELED, gives the first constant, and a negative code or one past the
         * last constant gives null. A different request code also gives null, without calling
         * resultHandler.
         */
        fun <A> handleResult(requestCode: Int, resultCode: Int, data: Intent?, resultHandler: (SignUpResult) -> A): A? =
            if (requestCode == requestCode()) SignUpResult.values().getOrNull(resultCode)?.let(resultHandler) else null

        /**
         * The class name's hash is masked to its low 16 bits, so the code lies in 0 to 65535, e.g.
         * a hash of 0x1234ABCD gives 0xABCD, which is 43981.
         */
        private fun requestCode(): Int = ProfileActivity::class.java.name.hashCode().and(0xFFFF)
    }

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin

    /**
     * Read when the activity object is constructed, so signing in or out while this screen is open
     * does not change its mode.
     */
    private val mode = if (PrefsStore.isSignedIn) RegisterMode.Edit else RegisterMode.SignUp
    /**
     * A fixed pattern with Locale.US keeps the sent and parsed birth date independent of the
     * device locale's digits and calendar.
     */
    private val birthDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Null until a date is picked or loaded; validate refuses to submit while it is null.
     */
    private var birthday: GregorianCalendar? = null

    lateinit var inputMobile: TextInputEditText
    lateinit var inputLayoutMobile: TextInputLayout
    /**
     * Nullable, so a layout without an alt id field still works; the value is then sent as null.
     */
    var altIdEditableCheckbox: CheckBox? = null
    var altIdInput: EditText? = null
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputFirstName: TextInputEditText
    private lateinit var inputLastName: TextInputEditText
    private lateinit var inputBirthday: TextInputEditText
    private lateinit var inputLayoutBirthday: TextInputLayout
    private lateinit var inputPostalCode: TextInputEditText
    private lateinit var countrySpinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setTitle(getString(if (mode == RegisterMode.SignUp) R.string.sign_up else R.string.profile))
        }
        connectivityMixin = ConnectivityMixin(this)

        inputEmail = findViewById(R.id.input_email)
        inputLayoutEmail = findViewById(R.id.input_layout_email)
        inputPassword = findViewById(R.id.input_password)
        inputLayoutPassword = findViewById(R.id.input_layout_password)
        inputFirstName = findViewById(R.id.input_first_name)
        inputLastName = findViewById(R.id.input_last_name)
        inputMobile = findViewById(R.id.input_mobile)
        inputLayoutMobile = findViewById(R.id.input_layout_mobile)
        inputBirthday = findViewById(R.id.input_birthday)
        inputLayoutBirthday = findViewById(R.id.input_layout_birthday)
        inputPostalCode = findViewById(R.id.input_postal_code)
        countrySpinner = findViewById(R.id.country_spinner)
        altIdEditableCheckbox = findViewById(R.id.alt_id_checkbox)
        altIdInput = findViewById(R.id.input_alt_id)

        CountryLookup.setupEmailInput(this, null, inputEmail, inputLayoutEmail)
        CountryLookup.setupPasswordInput(this, inputPassword, inputLayoutPassword)
        // The password is only asked for on sign-up.
        if (mode == RegisterMode.Edit) findViewById<View>(R.id.input_layout_password).visibility = View.GONE

        countrySpinner.adapter = CountryAdapter(this, Country.values())
        countrySpinner.onItemSelectedListener = CountrySelectedListener(Ref.ObjectRef<TextWatcher?>(), this)

        // Not focusable, so a tap opens the date picker instead of the keyboard; the date only
        // arrives through onDateSelected.
        inputBirthday.isFocusable = false
        inputBirthday.setOnClickListener { BirthdayPickerDialogFragment().show(supportFragmentManager, "birthday") }
        findViewById<Button>(R.id.submit_button).setOnClickListener { submit() }

        // Only edit mode loads the consumer; sign-up starts from an empty form.
        if (mode == RegisterMode.Edit) compositeDisposable.add(fetchConsumer().subscribe(::showConsumer) { combinedErrorHandler()(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    /**
     * Called by the picker and by showConsumer. It also clears a pending birthday error. The field
     * shows the device's medium date format, while birthday keeps the full calendar for sending.
     */
    override fun onDateSelected(calendar: GregorianCalendar) {
        birthday = calendar
        inputLayoutBirthday.error = null
        inputBirthday.setText(DateFormat.getMediumDateFormat(this).format(calendar.time))
    }

    /**
     * Keeps only digits, e.g. "(02) 12-34" gives "021234".
     */
    fun formatPhone(mobile: String): String = mobile.filter(Char::isDigit)

    private fun selectedCountry() = countrySpinner.selectedItem as Country

    private fun showConsumer(consumer: ConsumerResponse) {
        inputEmail.setText(consumer.email)
        inputFirstName.setText(consumer.firstName)
        inputLastName.setText(consumer.lastName)
        inputPostalCode.setText(consumer.postalCode)
        altIdInput?.setText(consumer.altId)
        // An unknown or missing country leaves the spinner unchanged. The country is selected
        // before the phone number below is parsed, because that parse uses the selected country.
        consumer.country?.let(CountryLookup::findCountry)?.let { countrySpinner.setSelection(it.ordinal) }
        // Only the first 10 characters are parsed, so a value with a time part after the date
        // still reads as yyyy-MM-dd. A value that does not parse leaves the birthday unset.
        consumer.birthDate?.let { runCatching { birthDateFormat.parse(it.take(10)) }.getOrNull() }?.let {
            onDateSelected(GregorianCalendar().apply { time = it })
        }
        // Only the national number is shown, without the country code. A number that does not
        // parse for the selected country leaves the field as it was.
        consumer.internationalCellNumber?.let { number ->
            runCatching { AllPointRewardsApplication.instance.phoneNumberUtil.parse(number, selectedCountry().isoAlpha2) }.getOrNull()
                ?.let { inputMobile.setText(it.nationalNumber.toString()) }
        }
    }

    // The phone must be a valid number of the selected country, and a birthday must be picked.
    private fun validate(): Boolean {
        // Every check runs before the results are combined, so each field shows its own error at
        // once instead of stopping at the first. In edit mode the password counts as passing, and
        // Either.Right is the passing side.
        val checks = listOf(
            CountryLookup.validateEmail(this, inputEmail, inputLayoutEmail),
            if (mode == RegisterMode.SignUp) CountryLookup.validatePassword(this, inputPassword, inputLayoutPassword) else Either.right(Unit)
        )
        val phoneUtil = AllPointRewardsApplication.instance.phoneNumberUtil
        // Any exception from parsing counts as an invalid number instead of ending the validation.
        val phoneValid = runCatching {
            phoneUtil.isValidNumberForRegion(phoneUtil.parseNumber(inputMobile.text.toString(), selectedCountry()), selectedCountry().isoAlpha2)
        }.getOrDefault(false)
        inputLayoutMobile.error = if (phoneValid) null else getString(R.string.error_invalid_mobile)
        inputLayoutBirthday.error = if (birthday != null) null else getString(R.string.error_select_birthday)
        return checks.all { it is Either.Right } && phoneValid && birthday != null
    }

    private fun submit() {
        if (!validate()) return
        val phoneUtil = AllPointRewardsApplication.instance.phoneNumberUtil
        // Read even in edit mode, where the field is hidden; it goes into the body only on
        // sign-up, but is always handed to onSaved.
        val password = inputPassword.text.toString()
        // The phone is parsed again and sent in E.164 form, a plus, the country code and the
        // national number with no separators. The email is trimmed, but the names and postal code
        // are sent as typed.
        val body = ConsumerBody(
            birthDate = birthday?.time?.let(birthDateFormat::format),
            internationalCellNumber = phoneUtil.format(phoneUtil.parseNumber(inputMobile.text.toString(), selectedCountry()), PhoneNumberUtil.PhoneNumberFormat.E164),
            altId = altIdInput?.text?.toString(),
            country = selectedCountry().displayName,
            email = inputEmail.text.toString().trim(),
            firstName = inputFirstName.text.toString(),
            lastName = inputLastName.text.toString(),
            password = if (mode == RegisterMode.SignUp) password else null,
            postalCode = inputPostalCode.text.toString()
        )
        val service = AllPointRewardsApplication.instance.apiRetrofit.create(ConsumerService::class.java)
        // Holder shared by showProgress, which may fill it, and the dismiss action, which uses ?.
        // so it does nothing while the holder is empty.
        val dialog = Ref.ObjectRef<ProgressDialog?>()
        // Sign-up posts with no guid; edit puts the body under the stored login guid.
        val (request, showProgress) = when (mode) {
            RegisterMode.SignUp -> service.postConsumer(null, body) to CreatingAccountDialog(dialog, this)
            RegisterMode.Edit -> service.putConsumer(AuthSession.storedLoginGuid?.string.orEmpty(), body) to UpdatingAccountDialog(dialog, this)
        }
        // Errors go to combinedErrorHandler and the activity stays open with the form filled, so
        // the user can submit again.
        compositeDisposable.add(request
            .compose(connectivityTransformer())
            .compose(sideEffects(showProgress) { dialog.element?.dismiss() })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSaved(it, password) }) { combinedErrorHandler()(it) })
    }

    private fun onSaved(consumer: ConsumerResponse, password: String) {
        // Only sign-up stores a new session: login id, guid, email and the password typed into the
        // form. An edit keeps the session already stored.
        if (mode == RegisterMode.SignUp) {
            SecuredData.save(
                SecuredData(
                    LoginSession(consumer.loginId?.toString()!!),
                    AuthSession(consumer.guid!!),
                    EmailCredential(consumer.email!!),
                    LoginPassword(password)
                )
            )
        }
        // Runs in both modes, so the stored first name follows the latest save.
        PrefsStore.setFirstName(consumer.firstName)
        // The result code is the enum's ordinal, which handleResult maps back; edit mode also
        // reports SignedUp.
        setResult(SignUpResult.SignedUp.ordinal)
        finish()
    }
}
