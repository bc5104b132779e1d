/*
 * Turns any Throwable raised in an Activity into handling the user can see. Each handler returns a
 * function that takes the error and either deals with it, by showing a dialog and sometimes
 * running side effects, and returns Maybe.none(), or hands it back unchanged as Maybe.just.
 * combinedErrorHandler chains these with bind, so a later step sees the error only if every
 * earlier step passed it on, and genericErrorHandler handles whatever remains. Every handler takes
 * an optional dialog callback and falls back to its own alert when it is null, passing onDismiss
 * to whichever dialog it shows.
 */
package app.error.handling

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.location.LocationUnavailableException
import app.maybe.Maybe
import app.maybe.bind
import app.maybe.just
import app.prefs.PrefsStore
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.login.LoginManager
import com.google.gson.GsonBuilder
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.ErrorBody
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.DialogDismissException
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.showAlertDialog
import com.evrovia.allpointsrewards.view.mixins.showOrPending
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.ZiplineError
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.clearCrashlyticsUser
import com.evrovia.eaglerewards.R
import javax.net.ssl.SSLPeerUnverifiedException
import java.security.cert.CertPathValidatorException
import retrofit2.HttpException

/**
 * The order of the chain matters. A DialogDismissException is consumed before any dialog could
 * appear. Typed app errors come next, then insecure-connection causes, then HTTP status codes, and
 * the generic handler comes last so that it only sees errors nothing else claimed.
 */
fun Activity.combinedErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)? = null,
    onDismiss: () -> Unit = {}): (t: Throwable) -> Maybe<Throwable> = {
    Maybe.just(it)
        .bind { sessionExpiredHandler(onDismiss)(it) }
        .bind { locationErrorHandler(dialog, onDismiss)(it) }
        .bind { ziplineErrorHandler(dialog, onDismiss)(it) }
        .bind { serverErrorHandler(dialog, onDismiss)(it) }
        .bind { error ->
            // walk the cause chain, stopping at a self-referencing cause
            generateSequence(error) { t -> t.cause }
                .takeWhile { t -> t != t.cause }
                .forEach {
                    // The match can sit anywhere in the cause chain. For example, an IOException
                    // whose cause is an SSLPeerUnverifiedException still triggers the
                    // insecure-connection dialog, whose neutral button opens the market URL.
                    if (it is SSLPeerUnverifiedException) {
                        logException(it)
                        (dialog ?: { message: String, onDismiss2: () -> Unit ->
                            showOrPending(AlertDialog.Builder(this)
                                .setTitle(R.string.connection_insecure)
                                .setMessage(message)
                                .setNeutralButton(R.string.check_for_update) { _, _ ->
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url))))
                                }
                                .setPositiveButton(R.string.ok, null), onDismiss2)
                        })(getString(R.string.insecure_connection_description), onDismiss)
                        it.printStackTrace()
                        // return@bind leaves the whole bind lambda, not just the forEach step, so
                        // the rest of the chain is skipped.
                        return@bind Maybe.none()
                    }

                }
            // This is reached only when no cause in the chain matched.
            Maybe.just(error)
        }.bind { error ->
            // walk the cause chain, stopping at a self-referencing cause
            generateSequence(error) { t -> t.cause }
                .takeWhile { t -> t != t.cause }
                .forEach {
                    // This is a separate step with the same dialog. Because an
                    // SSLPeerUnverifiedException match above already returned none, one error
                    // never shows two insecure-connection dialogs.
                    if (it is CertPathValidatorException) {
                        logException(it)
                        (dialog ?: { message: String, onDismiss2: () -> Unit ->
                            showOrPending(AlertDialog.Builder(this)
                                .setTitle(R.string.connection_insecure)
                                .setMessage(message)
                                .setNeutralButton(R.string.check_for_update) { _, _ ->
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url))))
                                }
                                .setPositiveButton(R.string.ok, null), onDismiss2)
                        })(getString(R.string.insecure_connection_description), onDismiss)
                        it.printStackTrace()
                        return@bind Maybe.none()
                    }
                }
            Maybe.just(error)
        }
        .bind { httpErrorHandler(dialog, onDismiss)(it) }
        .bind { genericErrorHandler(dialog, onDismiss)(it) }
}

fun sessionExpiredHandler(
    onDismiss: () -> Unit = {}): (t: Throwable) -> Maybe<Throwable> = {
    if (it is DialogDismissException) {
        // A dismissed dialog shows nothing new; it only notifies the caller.
        onDismiss()
        Maybe.none()
    } else {
        it.just()
    }
}

fun Activity.httpErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)?,
    onDismiss: () -> Unit): (t: Throwable) -> Maybe<Throwable> =
    {
        if (it is HttpException) it.let {

            // Passing a non-null dialog replaces every alert in this handler, including the
            // re-authentication prompt.
            val alert = dialog ?: { message: String, onDismiss2: () -> Unit ->
                showAlertDialog(message, onDismiss2)
            }

            when (it.code()) {
                // Any 401 logs the user out locally. It clears secured data, the crash-report
                // user, notifications, preferences and the Facebook session before telling the
                // user.
                401 -> {//HTTP_UNAUTHORIZED

                    /* L O G   O U T */

                    SecuredData.clear()
                    clearCrashlyticsUser()
                    MixpanelEvent.SignOut.track()
                    try {
                        // An analytics failure is swallowed so that the remaining logout steps
                        // still run.
                        Answers.getInstance().logCustom(
                            CustomEvent("Logout By 401")
                                .putCustomAttribute("Login ID", LoginSession.storedLoginId?.string))
                    } catch (e: Exception) {
                        // analytics errors are ignored
                    }
                    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                    // blockingGet holds whatever thread invoked the handler until the refresh
                    // finishes, so the preferences are cleared only after it completes.
                    VolatileDatabase.refreshAsync().blockingGet()
                    PrefsStore.clearPreferences()
                    LoginManager.getInstance().logOut()

                    // Only after this alert is dismissed does the caller's onDismiss run, followed
                    // by opening the dashboard.
                    alert(getString(R.string.re_authentication_message)) {
                        onDismiss()
                        startActivity(DashboardActivity.createIntent())
                    }

                    Maybe.none()
                }
                in 400..499 /* HTTP STATUS Client Error */ -> {

                    // The message is chosen through a fallback chain: the body's
                    // ErrorBody.message, then the raw body if it does not parse, then the HTTP
                    // status message, then the generic text. For example, a body of
                    // {"message":"Card expired"} shows "Card expired". A JSON body without a
                    // message field yields null, so the status message such as "Not Found" is used
                    // instead.
                    val errorMessage = try {
                        it.response()!!
                            .errorBody()!!
                            .string()
                    } catch (e: Exception) {
                        // A missing response or error body counts as no body and moves on to the
                        // next fallback.
                        null
                    }?.let { body ->
                        // falls back to the raw body when it is not a JSON error
                        try {
                            GsonBuilder()
                                .create()
                                .fromJson(body, ErrorBody::class.java)
                                .message
                        } catch (e: Exception) {
                            body
                        }
                    }?.nullIfBlank() ?: it.message().nullIfBlank() ?: getString(
                        R.string.something_went_wrong_message)

                    // Client errors other than 401 are shown but not logged.
                    alert(errorMessage, onDismiss)
                    Maybe.none()
                }

                else -> {
                    // 5xx and any other non-4xx code get the generic text and are logged, because
                    // the server response is not shown to the user.
                    alert(
                        getString(R.string.something_went_wrong_message),
                        onDismiss)

                    it.printStackTrace()
                    logException(it)
                    Maybe.none()
                }
            }
            // The when result is discarded, so every HttpException ends the chain here, whichever
            // branch ran.
            Maybe.none()
        } else {
            it.just()
        }
    }

/**
 * Consumes LocationUnavailableException with a fixed message rather than the exception's own text.
 */
fun Activity.locationErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)?,
    onDismiss: () -> Unit): (t: Throwable) -> Maybe<Throwable> = {
    if (it is LocationUnavailableException) {
        (dialog ?: { message: String, onDismiss2: () -> Unit ->
            showAlertDialog(message, onDismiss2)
        })(
            getString(R.string.unable_to_get_location),
            onDismiss)
        Maybe.none()
    } else {
        it.just()
    }
}

/**
 * A DialogException carries text meant for the user. A null or blank message falls back to the
 * generic text.
 */
fun Activity.serverErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)?,
    onDismiss: () -> Unit): (t: Throwable) -> Maybe<Throwable> = {
    if (it is DialogException) {
        (dialog ?: { message: String, onDismiss2: () -> Unit ->
            showAlertDialog(message, onDismiss2)
        })(
            it.message?.nullIfBlank() ?: getString(
                R.string.something_went_wrong_message),
            onDismiss)
        Maybe.none()
    } else {
        it.just()
    }
}

/**
 * Never passes an error on. Every input is printed, logged and answered with the generic message,
 * so the Maybe it returns is always none.
 */
fun Activity.genericErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)? = null,
    onDismiss: () -> Unit = {},
): (t: Throwable) -> Maybe<Throwable> = {
    it.printStackTrace()
    logException(it)

    Maybe.just(dialog ?: { message: String, onDismiss2: () -> Unit ->
        showAlertDialog(message, onDismiss2)
    }).bind { showDialog ->
        showDialog(getString(R.string.something_went_wrong_message), onDismiss)
        // Wrapping the dialog in Maybe.just only gives bind something to run on; the result is
        // none either way.
        Maybe.none()
    }
}

/**
 * A ZiplineError's message is shown as is, unless it is blank, in which case the generic text is
 * used.
 */
fun Activity.ziplineErrorHandler(
    dialog: ((message: String, onDismiss: () -> Unit) -> Unit)?,
    onDismiss: () -> Unit): (t: Throwable) -> Maybe<Throwable> = {
    if (it is ZiplineError) {
        (dialog ?: { message: String, onDismiss2: () -> Unit ->
            showAlertDialog(message, onDismiss2)
        })(
            it.message.nullIfBlank() ?: getString(
                R.string.something_went_wrong_message),
            onDismiss)
        Maybe.none()
    } else {
        it.just()
    }
}
