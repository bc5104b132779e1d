/*
 * Collects an email and PIN in a non-cancelable dialog. Once both pass validation, it trades them
 * for an auth token, saves the session, and then either activates a pump or hands the token back
 * for an in-store payment. The location value that newInstance puts into the arguments bundle
 * picks the path. PUMP needs a device location within the store radius before activatePump runs,
 * while STORE goes straight to the result. The result is an Either: Left means a pump was
 * activated and the app moves to PumpTransactionCompleteActivity, and Right means the token is
 * shown as text and a QR code for the cashier. All failures end in handleError.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import com.evrovia.allpointsrewards.model.ActivateStorePump
import com.evrovia.allpointsrewards.model.ActivateStorePumpResponse
import com.evrovia.allpointsrewards.model.AuthToken
import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.GenerateQRBitmap
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen.PumpTransactionCompleteActivity
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.api.UnitConverter
import app.error.handling.combinedErrorHandler
import app.location.askLocationRequiredMaybe
import app.share.ShareException
import app.prefs.PrefsStore
import app.either.Either
import app.either.unit
import app.maybe.Maybe
import app.maybe.valueOrNull
import java.util.concurrent.TimeUnit

class PayLoginDialogFragment : DialogFragment() {

    /**
     * Inflated in onCreateDialog and reused by the input fields below. The lateinit views must not
     * be touched before the dialog has been created.
     */
    private lateinit var dialogLayout : View
    private lateinit var emailInput : TextInputEditText
    private lateinit var pinInput : TextInputEditText
    private lateinit var emailInputLayout : TextInputLayout
    private lateinit var pinInputLayout : TextInputLayout
    /**
     * Both services are copied from the host PayActivity in onCreate. This one serves
     * requestAuthToken, and the 60-second variant serves only activatePump.
     */
    private lateinit var ziplineService : ZiplineService
    private lateinit var ziplineService60SecondTimeout : ZiplineService


    /**
     * Casts the host to PayActivity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ziplineService = (requireActivity() as PayActivity).ziplineService
        ziplineService60SecondTimeout = (requireActivity() as PayActivity).ziplineService60SecondTimeout
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null email, or missing arguments, is passed on to setupEmailInput unchanged.
        val mobilePayEmail = arguments?.getString("email")
        // Get the layout inflater
        val inflater = requireActivity().layoutInflater
        dialogLayout = inflater.inflate(R.layout.pay_login_dialog, null)
        val titleView = dialogLayout.findViewById<TextView>(R.id.text)
        emailInput = dialogLayout.findViewById(R.id.input_email)
        // The PIN field gets focus, on the assumption that the email is usually prefilled from the
        // arguments.
        pinInput = dialogLayout.findViewById<TextInputEditText>(R.id.input_pin).apply { requestFocus() }
        emailInputLayout = dialogLayout.findViewById<TextInputLayout>(R.id.input_layout_email)
        pinInputLayout = dialogLayout.findViewById<TextInputLayout>(R.id.input_layout_pin)
        CountryLookup.setupEmailInput(requireContext(), mobilePayEmail, emailInput, emailInputLayout)
        CountryLookup.setupPinInput(requireContext(), pinInput, pinInputLayout)
        titleView.text = getString(R.string.zipline_login, getString(R.string.mobile_pay_card_name))

        // The positive button label depends on the location. PUMP reads "authorize pump" and STORE
        // reads "authorize payment"; the when has no else, so both enum values are covered.
        val extraAuth = arguments?.getSerializable("extraLocation") as PayActivity.Companion.Location
        val onScreenTitle : String = when (extraAuth) {
            PayActivity.Companion.Location.PUMP -> getString(R.string.authorize_pump)
            PayActivity.Companion.Location.STORE -> getString(R.string.authorize_payment)
        }

        // Inflate and set the layout for the dialog
        return AlertDialog.Builder(requireActivity())
                .setView(dialogLayout)
                .setPositiveButton(onScreenTitle, null)
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .create()
    }

    /**
     * Disposes the delayed pump message so that its setMessage call cannot run after the fragment
     * is gone. The disposable lives in the companion, so it is shared by every instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        pumpMessageDisposable?.dispose()
    }

    @SuppressLint("InflateParams")
    override fun onResume() {
        super.onResume()

        // The listener is attached here rather than in onCreateDialog because AlertDialog buttons
        // exist only once the dialog is shown. Setting the listener directly replaces the
        // builder's auto-dismiss, so the dialog stays open when validation fails.
        val authorizeAlert = dialog as AlertDialog
        val authorizeButton = authorizeAlert.getButton(DialogInterface.BUTTON_POSITIVE)
        // A new progress dialog is made on each resume and captured by the click listener. It is
        // non-cancelable, so only the chain's end handler hides it.
        val progressDialog = ProgressDialog(requireActivity()).apply {
            setMessage(getString(R.string.processing_with_ellipsis))
            setCancelable(false)
        }
        authorizeButton.setOnClickListener {
            authorizePayment(progressDialog)
        }
    }

    // region Operations

    private fun authorizePayment(progressDialog: ProgressDialog): Either<String, Unit> {
        var returnValue: Either<String, Unit> = unit // Initialize return value to right

        // Valid email required
        returnValue = when (returnValue) {
            is Either.Left -> returnValue
            is Either.Right -> CountryLookup.validateEmail(requireActivity(), emailInput, emailInputLayout)
        }

        // Valid pin required for login
        returnValue = when (returnValue) {
            is Either.Left -> returnValue
            is Either.Right -> CountryLookup.validatePin(requireActivity(), pinInput, pinInputLayout)
        }

        // The network chain starts only when both validations return Right. Any Left from email or
        // PIN validation is returned unchanged and nothing is sent.
        returnValue = when (returnValue) {
            is Either.Left -> returnValue
            is Either.Right -> {
                val extraAuth = arguments?.getSerializable("extraLocation") as PayActivity.Companion.Location
                // If the bundle lacks pumpNumber (newInstance skips null), getInt returns 0. The
                // -1 fallback applies only when arguments are absent.
                val mobilePayPumpNumber = arguments?.getInt("pumpNumber") ?: -1
                val mobilePayStoreNumber = arguments?.getString("storeNumber") ?: ""
                val mobilePayStoreCode = arguments?.getString("storeCode") ?: ""
                val mobilePayEmail = emailInput.text.toString()
                val mobilePayPin = pinInput.text.toString()
                val mobilePayLocationAccuracy = arguments?.getFloat("extraLocationAccuracy") ?: 0f
                val mobilePayStoreLatitude = arguments?.getDouble("extraStoreLatitude") ?: Double.NaN
                val mobilePayStoreLongitude = arguments?.getDouble("extraStoreLongitude") ?: Double.NaN

                // The steps run in order. First the token is requested and its error ID checked.
                // The session is then saved on the io scheduler, and toSingleDefault passes the
                // same token on once the save completes. The flow then returns to the main thread,
                // because validateLocation uses the activity and asks for a location.
                requestAuthToken(mobilePayEmail, mobilePayPin)
                        .observeOn(Schedulers.io())
                        .flatMap { authToken ->
                            saveZiplineInstance(authToken.sessionID, authToken.token).toSingleDefault(authToken)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap { authToken ->
                            validateLocation(extraAuth,
                                    mobilePayStoreLatitude,
                                    mobilePayStoreLongitude,
                                    mobilePayLocationAccuracy,
                                    mobilePayPumpNumber,
                                    mobilePayStoreNumber,
                                    mobilePayStoreCode,
                                    authToken)
                        }
                        .compose(sideEffects({
                            // Both progress handlers check isFinishing so they do not show or hide
                            // the dialog on an activity that is closing.
                            if (!requireActivity().isFinishing) {
                                progressDialog.show()
                                // Only the pump path schedules the follow-up message, because
                                // activation can keep the progress dialog up for a long time.
                                if (extraAuth == PayActivity.Companion.Location.PUMP) {
                                    // After a delay, point the user to the pump display
                                    pumpMessageDisposable = Observable.just(Unit)
                                            .delay(resources.getInteger(R.integer.mobile_pay_blocking_pump_message_delay_ms).toLong(), TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                // Replaces the "processing" text after the
                                                // configured delay unless the end handler disposed
                                                // the timer first. Errors from the timer are
                                                // ignored.
                                                progressDialog.setMessage(getString(R.string.please_see_pump_display_for_next_steps))
                                            }, { })
                                }
                            }
                        }, {
                            if (!requireActivity().isFinishing) {
                                progressDialog.hide()
                                pumpMessageDisposable?.dispose()
                            }
                        }))
                        .subscribe({ tokenResult ->
                            showTokenResult(mobilePayEmail, mobilePayPumpNumber, mobilePayStoreNumber, mobilePayStoreCode, tokenResult)
                        }, { e ->
                            handleError(e)
                        })

                // Returns Right as soon as the request is subscribed, not when it completes.
                // Outcomes are reported only through showTokenResult or handleError.
                unit
            }
        }

        return (returnValue)
    }

    /**
     * Chooses how the auth token flows on. For PUMP, the location check and pump activation
     * produce Left. For STORE, no location is needed and the token is wrapped as Right.
     */
    private fun validateLocation(payLocation: PayActivity.Companion.Location,
                                 storeLatitude: Double,
                                 storeLongitude: Double,
                                 locationAccuracy: Float,
                                 pumpNumber: Int,
                                 storeNumber: String,
                                 storeCode: String,
                                 authToken: AuthTokenResponse): Single<Either<AuthTokenResponse, AuthTokenResponse>> {
        return when (payLocation) {
            // If the Maybe completes empty, flatMapSingle signals NoSuchElementException. That
            // error reaches handleError's generic branch, where it is logged and given to the
            // common handler.
            PayActivity.Companion.Location.PUMP -> (requireActivity() as PayActivity).askLocationRequiredMaybe(60f, 10L)
                    .flatMapSingle { location ->
                        checkStoreDistance(storeLatitude, storeLongitude, locationAccuracy, authToken, pumpNumber, storeNumber, storeCode, location)
                    }
            PayActivity.Companion.Location.STORE -> Single.just(Either.right(authToken))
        }
    }

    /**
     * Lets the pump activate only if the device is close enough to the store's coordinates.
     * Otherwise it fails with StoreOutOfRangeException, which handleError shows as an alert before
     * going back.
     */
    private fun checkStoreDistance(storeLatitude: Double,
                                   storeLongitude: Double,
                                   locationAccuracy: Float,
                                   authToken: AuthTokenResponse,
                                   pumpNumber: Int,
                                   storeNumber: String,
                                   storeCode: String,
                                   location: Location): Single<Either<AuthTokenResponse, AuthTokenResponse>> {
        // distanceBetween writes the straight-line distance in meters into index 0.
        val distance = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, storeLatitude, storeLongitude, distance)
        // Allowed range is widened by both the stored and the current location accuracy
        return if (distance[0] <= UnitConverter.milesToMeters(storeRadius.toDouble()) + locationAccuracy + location.accuracy) {
            // The pump response is used only for its error check. On success, the original auth
            // token is returned as Left.
            activatePump(authToken.token, pumpNumber, storeNumber, storeCode)
                    .map<Either<AuthTokenResponse, AuthTokenResponse>> { Either.left(authToken) }
        } else {
            Single.error(StoreOutOfRangeException(getString(R.string.store_out_of_range)))
        }
    }


    /**
     * An error ID of 0 means success. Any other value becomes a PayException2 that carries the
     * server's message, which handleError shows in a plain alert.
     */
    private fun checkAuthResponse(authToken: AuthTokenResponse) : Single<AuthTokenResponse> {
        return if (authToken.error.ID == 0) Single.just(authToken)
        else Single.error(PayException2(authToken.error.message))
    }

    /**
     * Applies the same error-ID rule as checkAuthResponse to the pump activation response.
     */
    private fun checkPumpResponse(saveSessionResult: ActivateStorePumpResponse) : Single<ActivateStorePumpResponse> {
        return if (saveSessionResult.error.ID == 0) Single.just(saveSessionResult)
        else Single.error(PayException2(saveSessionResult.error.message))
    }


    private fun requestAuthToken(email: String, pin: String): Single<AuthTokenResponse> {

        // The merchant ID comes from config, and the final boolean is sent as false. The
        // connectivity transformer wraps the call before the response check.
        return ziplineService.getAuthToken("", AuthToken(email, pin, ziplineMerchantId, false))
                .compose(fragmentConnectivityTransformer())
                .flatMap(::checkAuthResponse)
    }


    private fun activatePump(token: String, pumpNumber: Int, storeNumber: String, storeCode: String): Single<ActivateStorePumpResponse> {

        // Sends the auth token, pump and store identifiers, and merchant ID through the 60-second
        // service, then applies checkPumpResponse.
        return ziplineService60SecondTimeout.activateStorePump("", ActivateStorePump(token, StorePump(pumpNumber, storeNumber, storeCode), ziplineMerchantId))
                .compose(fragmentConnectivityTransformer())
                .flatMap(::checkPumpResponse)
    }

    private fun pumpTransactionCompleteIntent(transaction: CancelCardTransaction): Intent {
        // Passes the store coordinates straight from the arguments, with NaN as the fallback when
        // they are missing.
        return PumpTransactionCompleteActivity.newIntent(listOf("PAYATPUMP"),
                transaction,
                arguments?.getDouble("extraStoreLatitude") ?: Double.NaN,
                arguments?.getDouble("extraStoreLongitude") ?: Double.NaN)
    }

    // endregion

    // region Display


    private fun showTokenResult(email:String, extraPumpNumber: Int, extraStoreNumber: String, extraStoreCode: String, result: Either<AuthTokenResponse, AuthTokenResponse>) {
        // The email is saved for both outcomes, because this method runs only after the token
        // request has succeeded.
        PrefsStore.setMobilePayEmailId(email)

        when(result) {
            is Either.Left -> {
                // Takes the third and fourth components of the response as the session ID and
                // token for the cancel-transaction data.
                val (_, _, sessionID, token) = result.value
                dismiss()
                // The fragment is dismissed before the next screen starts, and the host activity
                // is then finished. Back navigation therefore does not return to the pay flow.
                startActivity(pumpTransactionCompleteIntent(CancelCardTransaction(sessionID, token, StorePump(extraPumpNumber, extraStoreNumber, extraStoreCode), ziplineMerchantId)))
                requireActivity().finish()
            }
            is Either.Right -> {
                // For the in-store path, the fourth component is the token that the cashier scans
                // or types.
                val (_, _, _, authToken) = result.value

                val dialogView = layoutInflater.inflate(R.layout.zipline_token_instore_view, null)
                val tokenView = dialogView.findViewById<TextView>(R.id.token)
                val authTokenQR = dialogView.findViewById<ImageView>(R.id.qr)
                tokenView.text = authToken
                // The generator is given the QR image view, black as the color, and the token. No
                // error handler is passed.
                GenerateQRBitmap(authTokenQR, Color.BLACK, authToken, errorHandler = null).execute()

                // A separate non-cancelable dialog is used, so the user can leave only through
                // Done. Done dismisses this fragment and finishes the activity.
                AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.display_code_to_cashier))
                        .setView(dialogView)
                        .setPositiveButton(getString(R.string.done)) { _, _ ->
                            dismiss()
                            requireActivity().finish()
                        }
                        .setCancelable(false)
                        .show()
            }


        }
    }

    private fun handleError(e: Throwable?) {
        // A null throwable is replaced with ShareException. Alert-worthy errors map to
        // Maybe.none() to mark them as handled, and everything else is wrapped with Maybe.just for
        // the step below.
        val unhandledError: Maybe<Throwable>? = Maybe.just(e ?: ShareException()).valueOrNull()?.let { error ->
            when (error) {
                is PayException2 -> {
                    AlertDialog.Builder(requireActivity())
                            .setMessage(error.message)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setCancelable(false)
                            .show()
                    // A server-reported failure keeps this login dialog open, so the user can
                    // correct the email or PIN and try again.
                    Maybe.none()
                }
                is StoreOutOfRangeException -> {
                    // Out of range is treated as final. Pressing OK calls onBackPressed on the
                    // activity instead of only closing the alert.
                    AlertDialog.Builder(requireActivity())
                            .setMessage(error.message)
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                requireActivity().onBackPressed()
                            }
                            .setCancelable(false)
                            .show()
                    Maybe.none()
                }
                else -> Maybe.just(error)
            }
        }
        // Anything not handled above is logged and passed to the common handler
        (unhandledError ?: Maybe.none()).valueOrNull()?.let { error ->
            logException(error)
            // Logs the error first, then passes it to the activity's combined error handler.
            Maybe.just(error).valueOrNull()?.let(requireActivity().combinedErrorHandler())
        }
    }

    // endregion

    companion object {
        // Pending delayed message on the progress dialog while a pump is activated
        private var pumpMessageDisposable: Disposable? = null

        /**
         * Missing values get fixed defaults: an accuracy of 0 and NaN coordinates. A null
         * pumpNumber is simply left out of the bundle, and the string values are stored as null.
         */
        fun newInstance(location: PayActivity.Companion.Location,
                        paymentCard: String?,
                        pumpNumber: Int?,
                        storeNumber: String?,
                        storeCode: String?,
                        storeLatitude: Double?,
                        storeLongitude: Double?,
                        email: String?,
                        locationAccuracy: Float?): PayLoginDialogFragment {
            val fragment = PayLoginDialogFragment()
            val bundle = Bundle()
            bundle.putString("paymentCard", paymentCard)
            if (pumpNumber != null) {
                bundle.putInt("pumpNumber", pumpNumber)
            }
            bundle.putString("storeNumber", storeNumber)
            bundle.putString("storeCode", storeCode)
            bundle.putString("email", email)
            bundle.putSerializable("extraLocation", location)
            bundle.putFloat("extraLocationAccuracy", locationAccuracy ?: 0f)
            bundle.putDouble("extraStoreLatitude", storeLatitude ?: Double.NaN)
            bundle.putDouble("extraStoreLongitude", storeLongitude ?: Double.NaN)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the fragment through newInstance and shows it under the "payDialog" tag in the
         * activity's support fragment manager.
         */
        fun show(activity: AppCompatActivity,
                 location: PayActivity.Companion.Location,
                 paymentCard: String?,
                 pumpNumber: Int?,
                 storeNumber: String?,
                 storeCode: String?,
                 storeLatitude: Double?,
                 storeLongitude: Double?,
                 email: String?,
                 locationAccuracy: Float?) {
            newInstance(location, paymentCard, pumpNumber, storeNumber, storeCode, storeLatitude, storeLongitude, email, locationAccuracy)
                    .show(activity.supportFragmentManager, "payDialog")
        }
    }

}
