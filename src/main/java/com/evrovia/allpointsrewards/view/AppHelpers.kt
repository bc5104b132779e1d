/*
 * Shared helpers for the app, most of them reaching the application singleton for its context,
 * global preferences, HTTP client, phone number utility and Gson, so that singleton must exist
 * before they are used. Distances flow from formatDistance through localizeDistances into
 * convertMilesToKm whenever metric is selected, and the metric choice and device ID persist in
 * global preferences across calls. Root and emulator checks return Either values whose Left
 * carries the first reason found; RootStatusProvider combines them and onStartSecurityCheck turns
 * a reason into a blocking dialog. HTTP helpers block the calling thread except postRequestAsync,
 * and the WebView client reports page errors using UserAgentPairMapper and ChromeUserAgentFilter.
 */
package com.evrovia.allpointsrewards.view

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Message
import android.os.Parcelable
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Annotation
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.evrovia.allpointsrewards.core.config.isDistanceUnitConversionEnabled
import com.evrovia.allpointsrewards.core.config.isGeofenceEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.registrationScreen.country.Country
import com.evrovia.allpointsrewards.view.registrationScreen.country.formatNumber
import com.evrovia.allpointsrewards.view.registrationScreen.country.parseNumber
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.eaglerewards.BuildConfig
import com.evrovia.eaglerewards.R

import app.api.openPrivacyPolicy
import app.api.openTermsOfUse
import app.prefs.PrefsStore
import app.async.runInBackground
import app.either.Either
import app.either.unit
import app.unit.toUnitOrNull

import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.math.max
import kotlin.math.min

import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Initialized when any top-level member of this file is first touched, so
 * AllPointRewardsApplication.instance must already be set by then; toJson serializes through it.
 */
val gsonInstance: Gson = AllPointRewardsApplication.instance.helperFactory

/**
 * Reportable errors go to Crashlytics as non-fatal exceptions; the rest are only counted as an
 * Answers custom event named after the exception's simple class name, carrying its message.
 */
fun logException(throwable: Throwable) {
    if (isReportableError(throwable)) {
        Crashlytics.logException(throwable)
    } else {
        Answers.getInstance().logCustom(CustomEvent(throwable.javaClass.simpleName).putCustomAttribute("message", throwable.message))
    }
}

// Walks the cause chain; network, cancellation and bluetooth errors are not reported as exceptions.
fun isReportableError(throwable: Throwable): Boolean {
    var current = throwable
    while (true) {
        when (current) {
            is IOException -> {
                // An IOException is suppressed only when its message contains grpc failed or
                // canceled, ignoring case; otherwise the walk continues with its cause.
                if (current.message?.contains("grpc failed", true) == true || current.message?.contains("canceled", true) == true) {
                    return false
                }
            }

            is SocketTimeoutException,
            is SocketException,
            is UnknownHostException,
            is ConnectException,
            is SSLPeerUnverifiedException,
            is InterruptedIOException,
            is CertPathValidatorException,
            is SSLException -> return false

            is ApiException -> {
                // An ApiException ends the walk at once without looking at causes: status code
                // 1000 is the only code treated as not reportable.
                return (current.statusCode != 1000)
            }

            else -> {
                // Any other type is suppressed when its message mentions bluetooth disabled,
                // ignoring case; otherwise the walk goes on to the cause.
                if (current.message?.contains("bluetooth disabled", true) == true) {
                    return false
                }
            }
        }
        val cause = current.cause
        // Reaching the end of the chain without a suppressing match means reportable; a cause that
        // is the same object also ends the loop.
        if (cause == null || cause == current) {
            return true
        }
        current = cause
    }
}

/**
 * Adds a line to the Crashlytics log that accompanies later reports; it does not create a report
 * by itself.
 */
fun logMessage(message: String) {
    Crashlytics.log(message)
}

/**
 * Null passed to each setter removes the identifier, name and email, which setCrashlyticsUser
 * cannot do because it skips null arguments.
 */
fun clearCrashlyticsUser() {
    Crashlytics.setUserIdentifier(null)
    Crashlytics.setUserName(null)
    Crashlytics.setUserEmail(null)
}

/**
 * Each field is updated only when its argument is non-null, so omitted fields keep their current
 * Crashlytics values.
 */
fun setCrashlyticsUser(userIdentifier: String? = null, userName: String? = null, userEmail: String? = null) {
    if (userIdentifier != null) {
        Crashlytics.setUserIdentifier(userIdentifier)
    }
    if (userName != null) {
        Crashlytics.setUserName(userName)
    }
    if (userEmail != null) {
        Crashlytics.setUserEmail(userEmail)
    }
}

fun getAppString(stringRes: Int): String = AllPointRewardsApplication.instance.getString(stringRes)

/**
 * Arguments are spread into getString, so they must match the format placeholders of the resource;
 * both lookups here use the application's resources, not an activity's.
 */
fun getStringFormatted(@StringRes stringRes: Int, vararg args: Any?): String = AllPointRewardsApplication.instance.getString(stringRes, *args)

/**
 * Numeric input picks a numeric format by size, null or non-numeric input is inserted as text
 * through distance_format_s, and the finished string then goes through localizeDistances.
 */
fun formatDistance(distance: String?): String {
    val distanceFormatted =
        distance
            ?.toFloatOrNull()
            ?.let {
                // Negative numbers give an empty string; being non-null, it skips the
                // distance_format_s fallback and is still passed to localizeDistances.
                if (it < 0) {
                    ""
                } else {
                    // Values under 10 use distance_format_f and larger ones far_distance_format_f,
                    // so 3.2 takes the first and 12 the second.
                    val resourceId = if (it < 10) R.string.distance_format_f else R.string.far_distance_format_f
                    getStringFormatted(resourceId, it)
                }
            }
            ?: getStringFormatted(R.string.distance_format_s, distance)

    // Conversion works on the whole formatted text, so a miles unit produced by the format
    // resources is what gets rewritten.
    return distanceFormatted.localizeDistances()
}

fun String.localizeDistances(): String {
    val app = AllPointRewardsApplication.instance

    // The receiver comes back unchanged unless the conversion flag is on and isMetricSelected is
    // true, which includes the locale default when the user never chose.
    return if (isDistanceUnitConversionEnabled && app.isMetricSelected()) convertMilesToKm(app) else this
}

fun String.convertMilesToKm(context: Context): String {
    // Groups: 1 is the leading boundary (start, whitespace or quote), 2 the number with an
    // optional fractional part, 4 an optional plus, 5 the unit word and 6 the trailing boundary;
    // matching ignores case.
    val regex = "(^|\\s|\")(([0-9]*\\.)?[0-9]+)(\\+)?\\s(mi|mile|miles|milla|millas)($|\\s|\")"

    return Regex(regex, RegexOption.IGNORE_CASE).replace(this) {
        // Converts with the exact mile factor: 5 miles gives 8.04672 and 10.5 mi gives 16.898112.
        val kmUnitOfMeasure = it.groupValues[2].toDouble() * 1.609344
        val digitsInOriginalNumber = it.groupValues[2].filter(Char::isDigit).length
        val digitsInNewNumber = kmUnitOfMeasure.toString().split(".")[0].length
        // Decimals keep the input's total digit count: 5 has 1 digit and 8 already uses 1, so no
        // decimals and 8; 10.5 has 3 digits against 2 in 16, so 1 decimal and 16.9. The count
        // never goes below zero.
        val digitsPastDecimalMark = max(digitsInOriginalNumber - digitsInNewNumber, 0)
        val kmUnitOfMeasureFormatted = String.format("%.${digitsPastDecimalMark}f", kmUnitOfMeasure)
        // mi maps to the short km string; the other unit words take kilometer only when the
        // formatted number is exactly the text 1, so 1.0 still gets kilometers.
        val unitOfMeasure =
            when (it.groupValues[5]) {
                "mi" -> context.getString(R.string.km)
                "miles", "mile", "milla" -> if (kmUnitOfMeasureFormatted == "1") context.getString(R.string.kilometer) else context.getString(R.string.kilometers)
                "millas" -> if (kmUnitOfMeasureFormatted == "1") context.getString(R.string.kilometer) else context.getString(R.string.kilometers)
                else -> ""
            }
        // Boundary characters and the optional plus are put back, so 5+ miles becomes 8+
        // kilometers with its surrounding quotes or spaces kept.
        it.groupValues[1] + kmUnitOfMeasureFormatted + it.groupValues[4] + " " + unitOfMeasure + it.groupValues[6]
    }
}

/**
 * A stored value always wins, so the ID stays stable across calls; on first use ANDROID_ID is
 * read, or a random UUID if that read throws, and the result is stored under
 * device_id_shared_pref.
 */
fun Context.getDeviceId(): String {
    val globalSharedPreferences = AllPointRewardsApplication.instance.globalSharedPreferences
    val sharedPreferencesKey = "device_id_shared_pref"
    return globalSharedPreferences.getString(sharedPreferencesKey, null) ?: run {
        val deviceId = try {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Throwable) {
            logException(e)
            UUID.randomUUID().toString()
        }
        globalSharedPreferences.edit().putString(sharedPreferencesKey, deviceId).apply()
        deviceId
    }
}

fun Context.getRetailerValue(): String {
    return getString(R.string.app_retailer_value)
}

/**
 * From API 24 the first locale of the configuration list is used, or null when the list is empty;
 * older releases read the single deprecated locale field.
 */
fun Context.getLocale(): Locale? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales.let {
            if (it.isEmpty) null else it[0]
        }
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale
    }
}

/**
 * Thresholds are lower bounds checked from the highest: density 2.75 gives XXHDPI, and every
 * non-negative value under 1.5, such as 0.75, falls into MDPI; a negative density gives null.
 */
fun Context.getDensityBucket(): String? = resources.displayMetrics.density.let {
    when {
        it >= 3.5f -> "XXXHDPI"
        it >= 2.625f -> "XXHDPI"
        it >= 2.0f -> "XHDPI"
        it >= 1.5f -> "HDPI"
        it >= 0.0f -> "MDPI"
        else -> null
    }
}

/**
 * Any failure reading the bucket gives null; bucket values not listed here map to Unknown.
 */
@TargetApi(Build.VERSION_CODES.P)
fun Context.getAppStandbyBucketName(): String? =
    try {
        when ((getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket) {
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "Active"
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "Working Set"
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "Frequent"
            UsageStatsManager.STANDBY_BUCKET_RARE -> "Rare"
            else -> "Unknown"
        }
    } catch (ignored: Throwable) {
        null
    }

fun Activity.getScreenDensityDpi(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.densityDpi
}

/**
 * Only exact dpi values match: 120 and 160 give MDPI, 240 gives HDPI, and any other value, for
 * example 213 or 480, gives XHDPI.
 */
fun Activity.getDensityBucketName(): String {
    return when (getScreenDensityDpi()) {
        120, 160 -> "MDPI"
        240 -> "HDPI"
        else -> "XHDPI"
    }
}

/**
 * Kotlin's remainder keeps the sign of the hash code, so the result lies between -65534 and 65534.
 */
fun Activity.getRequestCode(): Int = hashCode() % 65535

fun Window.keepScreenOn() = addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

fun Window.clearKeepScreenOn() = clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

/**
 * Reassigning attributes makes the window apply the change; NONE hands brightness back to the
 * user's preferred setting.
 */
fun Window.resetBrightness() {
    attributes = attributes.apply {
        screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
    }
}

/**
 * Sets this window alone to full brightness until resetBrightness runs; the whole attributes
 * object is reassigned so the window applies it.
 */
fun Window.setMaxBrightness() {
    attributes = attributes.apply {
        screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
    }
}

/**
 * toggleSoftInput switches the keyboard state, so calling this while the keyboard is already
 * showing may hide it.
 */
fun Activity.showKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

/**
 * Runs checks in a fixed order and returns the first failing reason: feature flag, location
 * services, Play services, then fine location permission. Null means none of them blocks
 * geofencing.
 */
fun getLocationBlockReason(): String? {
    val app: Application = AllPointRewardsApplication.instance

    if (!isGeofenceEnabled) {
        return "geofence feature toggle disabled"
    }

    val isLocationServicesEnabled =
        try {
            (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
                // From API 28 the single location switch decides; earlier, either the GPS or the
                // network provider being enabled counts as on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isLocationEnabled
                } else {
                    isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // A query that throws counts as enabled, so this step never blocks because of an
            // exception.
            true
        }

    if (!isLocationServicesEnabled) {
        return "location services disabled"
    }

    val isPlayServicesAvailable =
        try {
            // 0 is ConnectionResult.SUCCESS
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) == 0
        } catch (exception: NullPointerException) {
            // A NullPointerException from the availability check counts as unavailable.
            false
        }

    if (!isPlayServicesAvailable) {
        return "google play services unavailable"
    }

    // Only fine location is checked, so an app granted just coarse location is still blocked.
    if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        return "location permissions disabled"
    }

    return null
}

/**
 * Returns null on any failure, for example on releases where ActivityManager has no
 * isBackgroundRestricted, so callers can tell unknown apart from false.
 */
@TargetApi(Build.VERSION_CODES.P)
fun Context.isBackgroundRestricted(): Boolean? =
    try {
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted
    } catch (ignored: Throwable) {
        null
    }

/**
 * Hands RootStatusProvider to runInBackground; a non-null reason is logged and then shown in a
 * dialog that cannot be cancelled and whose OK button finishes the activity. A null reason, which
 * includes every non-release build, does nothing.
 */
fun Activity.onStartSecurityCheck() {
    runInBackground(RootStatusProvider) { reason ->
        if (reason != null) {
            try {
                // Analytics failures are swallowed so they never prevent the dialog.
                Answers.getInstance().logCustom(
                    CustomEvent("Jailbroken").putCustomAttribute("device id", appDeviceId()).putCustomAttribute("reason", reason)
                )
            } catch (ignored: Exception) {
            }
            // The dialog is built inside runOnUiThread because the callback is not assumed to run
            // on the main thread; any failure while building or showing it is swallowed.
            runOnUiThread {
                try {
                    with(AlertDialog.Builder(this)) {
                        setMessage(getString(R.string.the_app_does_not_run_on_rooted_devices))
                        setPositiveButton(getString(R.string.ok)) { _, _ ->
                            finish()
                        }
                        setCancelable(false)
                        show()
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}

/**
 * Runs test-keys, su binary, su command and which su in that order, stopping at the first Left;
 * Right means no check found root. Emulator detection is separate and comes from checkEmulator.
 */
fun getRootStatus(): Either<String, Unit> {
    val suBinariesStatus =
        when (val testKeysStatus = checkTestKeys()) {
            is Either.Left -> testKeysStatus
            is Either.Right -> checkSuBinaries()
        }
    val suCommandStatus =
        when (suBinariesStatus) {
            is Either.Left -> suBinariesStatus
            is Either.Right -> checkSuCommand()
        }
    return when (suCommandStatus) {
        is Either.Left -> suCommandStatus
        is Either.Right -> checkWhichSu()
    }
}

private fun checkTestKeys(): Either<String, Unit> =
    when {
        // Null tags count as a pass.
        Build.TAGS?.contains("test-keys") == true -> Either.left("tags contains test-keys")

        else -> unit
    }

/**
 * Conditions are tried top to bottom and the first match gives the reason; Right means none
 * matched.
 */
fun checkEmulator(): Either<String, Unit> =
    when {
        Build.FINGERPRINT.startsWith("generic") -> Either.left("fingerprint \"generic\"")

        Build.FINGERPRINT.startsWith("unknown") -> Either.left("fingerprint \"unknown\"")

        Build.MODEL.contains("google_sdk") -> Either.left("model \"google_sdk\"")

        Build.MODEL.contains("Emulator") -> Either.left("model \"Emulator\"")

        Build.MODEL.contains("Android SDK built for x86") -> Either.left("model \"Android SDK built for x86\"")

        Build.MANUFACTURER.contains("Genymotion") -> Either.left("manufacturer Genymotion")

        Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") -> Either.left("brand \"generic\" and device \"generic\"")

        "google_sdk" == Build.PRODUCT -> Either.left("product \"google_sdk\"")

        else -> unit
    }

/**
 * Only paths that exist are tried, and the first one canExecute can start yields a Left naming
 * that path.
 */
private fun checkSuBinaries(): Either<String, Unit> =
    listOf(
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    ).filter {
        File(it).exists()
    }.firstOrNull(::canExecute)?.let {
        Either.left("$it is executable")
    } ?: unit

/**
 * Runs which su and reads only its first output line; if that path can be started the result is
 * Left, while no output, an unstartable path or any exception gives Right.
 */
private fun checkWhichSu(): Either<String, Unit> =
    try {
        var result: Either<String, Unit>? = null
        Runtime.getRuntime().exec(
            arrayOf(
                "/system/xbin/which",
                "su"
            )
        )?.let { process ->
            process.inputStream?.let { inputStream ->
                result = BufferedReader(InputStreamReader(inputStream)).readLine()?.let { path ->
                    canExecute(path).toUnitOrNull()?.let {
                        Either.left("$path is executable")
                    }
                }
            }
            if (result == null) {
                result = unit
            }
            // The which process is destroyed once its first line has been read.
            process.destroy()
        }
        result ?: unit
    } catch (ignored: Throwable) {
        unit
    }

/**
 * Tries to start su by its bare name through canExecute; success is reported as root.
 */
private fun checkSuCommand(): Either<String, Unit> =
    canExecute("su").toUnitOrNull()?.let {
        Either.left("su is executable")
    } ?: unit

/**
 * True when Runtime.exec starts a process for the path without throwing, whatever that process
 * would do; the process is destroyed right away and every exception gives false.
 */
fun canExecute(path: String): Boolean =
    try {
        Runtime.getRuntime().exec(path)?.destroy()
        true
    } catch (ignored: Throwable) {
        false
    }

fun ensureHttpsScheme(url: String?): String? =
    if (url != null && !Regex("^https?://", RegexOption.IGNORE_CASE).containsMatchIn(url)) "https://$url" else url

fun String?.nullIfBlank(): String? = takeIf { !it.isNullOrBlank() }

/**
 * Truncates toward zero: at density 2.625, 3 dp is 7.875 px and becomes 7.
 */
fun dpToPxInt(dp: Int): Int = dp.toFloat().dpToPixels().toInt()

/**
 * Delegates to dpToPxInt, so it returns the same truncated value.
 */
fun dpToPxRounded(dp: Int): Int = dpToPxInt(dp)

/**
 * Uses the system display metrics rather than a context's resources, so no context is needed.
 */
fun Float.dpToPixels(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

/**
 * Preference key read by isMetricSelected and written by setMetricSelected.
 */
private const val isMetricSelectedKey = "isMetricSelected"

/**
 * A stored choice always wins; without one, locales in US, LR or MM default to imperial and every
 * other locale, including a missing one, defaults to metric.
 */
fun Context.isMetricSelected(): Boolean {
    val globalSharedPreferences = AllPointRewardsApplication.instance.globalSharedPreferences
    val defaultIsMetricSelected =
        when (getLocale()?.country) {
            "US", "LR", "MM" -> false
            else -> true
        }
    return globalSharedPreferences.getBoolean(isMetricSelectedKey, defaultIsMetricSelected)
}

/**
 * apply updates the in-memory preferences at once and writes to disk later, so isMetricSelected
 * sees the new value immediately.
 */
fun setMetricSelected(isMetricSelected: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean(isMetricSelectedKey, isMetricSelected).apply()
}

/**
 * The cached PrefsStore code is used only when it was retrieved less than 3 days ago and is
 * non-null; otherwise the network country, then the locale country, then the United States code
 * fill in.
 */
fun Context.getCountryCode(): String? =
    (System.currentTimeMillis() - PrefsStore.countryCodeRetrievalTime < TimeUnit.DAYS.toMillis(3))
        .toUnitOrNull()
        ?.let {
            PrefsStore.countryCode
        }
        ?: (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso
        ?: getLocale()?.country
        ?: Country.UNITED_STATES.isoAlpha2

/**
 * Parses the number in the context of the given country and formats it in national style;
 * unparsable input is returned unchanged.
 */
fun formatPhoneNumber(country: Country, phoneNumber: String): String =
    try {
        val phoneNumberUtil = AllPointRewardsApplication.instance.phoneNumberUtil
        phoneNumberUtil.formatNumber(phoneNumberUtil.parseNumber(phoneNumber, country), PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    } catch (ignored: NumberParseException) {
        phoneNumber
    }

/**
 * Normalizes through Float, so the result is null for null, non-numeric or negative input and for
 * values whose Float text uses an exponent, such as 1.0E7; otherwise up to two decimals show
 * inline, a third as a superscript, and further digits are dropped.
 */
fun formatPriceSpanned(price: String?): Spanned? =
    price
        ?.toFloatOrNull()
        ?.toString()
        ?.let { Regex("^(\\d*)(\\.\\d*)$").matchEntire(it) }
        ?.groupValues
        ?.let { groupValues ->
            val wholePart = groupValues.getOrNull(1) ?: ""
            // Keeps the dot and at most three digits, then trims trailing zeros and a bare dot: .0
            // becomes empty, so 4 shows without decimals.
            val decimalPart = groupValues.getOrNull(2)?.take(4)?.trimEnd('0')?.trimEnd('.') ?: ""
            // A third decimal digit is shown as a superscript
            val (decimals, superscript) =
                if (decimalPart.length == 4) {
                    // Example: 3.149 gives inline 3.14 and superscript 9; 12.5 gives 12.5 with an
                    // empty superscript.
                    decimalPart.dropLast(1) to decimalPart.last().toString()
                } else {
                    decimalPart to ""
                }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml("$wholePart$decimals<sup><small>$superscript</small></sup>", Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml("$wholePart$decimals<sup><small>$superscript</small></sup>")
            }
        }

/**
 * The dollar sign is concatenated in front while the superscript spans of the formatted price are
 * kept.
 */
fun formatDollarPrice(price: String?): CharSequence = TextUtils.concat("$", formatPriceSpanned(price))

/**
 * Runs block with the formatted price, or orElse when formatting gives null; the result is null
 * only when formatting fails and orElse is null.
 */
fun withFormattedPrice(price: String?, block: (Spanned) -> Unit, orElse: (() -> Unit)?): Unit? =
    formatPriceSpanned(price)?.let { block(it) } ?: orElse?.invoke()

fun parseUtcDateOrNull(dateString: String?): Date? = dateString?.let { parseUtcDate(it) }

/**
 * The trailing Z is matched as a literal, not read as a zone, and the time is always taken as UTC;
 * any failure is logged through logException and gives null.
 */
fun parseUtcDate(dateString: String): Date? =
    try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        simpleDateFormat.parse(dateString)
    } catch (e: Throwable) {
        logException(e)
        null
    }

/**
 * Only JSONException becomes Left; any other exception propagates.
 */
fun parseJsonObject(string: String): Either<JSONException, JSONObject> =
    try {
        Either.right(JSONObject(string))
    } catch (e: JSONException) {
        Either.left(e)
    }

/**
 * Null or unknown types give null, so callers must handle a missing icon.
 */
fun getMenuIcon(type: String?): Int? =
    when (type) {
        "places" -> R.drawable.ic_place
        "promopage" -> R.drawable.ic_store
        "opportunities" -> R.drawable.ic_careers
        "feedback" -> R.drawable.ic_feedback
        "cards" -> R.drawable.ic_card
        "deals" -> R.drawable.ic_deal
        "amenities" -> R.drawable.ic_amenities
        "mobilepay" -> R.drawable.ic_pay
        "rewards" -> R.drawable.ic_reward
        else -> null
    }

/**
 * The drawable is wrapped and mutated before tinting so the tint stays on this instance rather
 * than on the shared resource state; null when the resource can't be loaded.
 */
fun getTintedDrawable(drawableRes: Int, colorRes: Int = R.color.black_87): Drawable? =
    ContextCompat.getDrawable(AllPointRewardsApplication.instance, drawableRes)?.let {
        DrawableCompat.wrap(it).mutate().also { drawable ->
            DrawableCompat.setTint(drawable, ContextCompat.getColor(AllPointRewardsApplication.instance, colorRes))
        }
    }

/**
 * Like getTintedDrawable but without a default color, and mutate is called on the wrapped drawable
 * inside setTint.
 */
fun getWrappedTintedDrawable(drawableRes: Int, colorRes: Int): Drawable? =
    ContextCompat.getDrawable(AllPointRewardsApplication.instance, drawableRes)
        ?.let { DrawableCompat.wrap(it) }
        ?.also {
            DrawableCompat.setTint(it.mutate(), ContextCompat.getColor(AllPointRewardsApplication.instance, colorRes))
        }

/**
 * Limits a channel to 0..255, so in scaleColor a factor above 1 saturates a channel instead of
 * spilling into its neighbour.
 */
fun clampColorComponent(value: Int): Int = min(max(value, 0), 255)

// Multiplies the red, green and blue channels by the factor and keeps the alpha channel.
fun scaleColor(color: Int, factor: Double = 0.25): Int {
    // Example with the default 0.25 on 0x80FF8040: alpha 0x80 stays, red 255 becomes 63 (0x3F),
    // green 128 becomes 32 (0x20), blue 64 becomes 16 (0x10), giving 0x803F2010.
    val alphaRedGreen =
        (color and 0xffffff.inv()) or
            (clampColorComponent(((color shr 16 and 0xff) * factor).toInt()) shl 16) or
            (clampColorComponent(((color shr 8 and 0xff) * factor).toInt()) shl 8)
    return clampColorComponent(((color and 0xff) * factor).toInt()) or alphaRedGreen
}

fun Activity.changeStatusBarColor(
    fromColor: Int,
    toColor: Int,
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)
) {
    // Interpolates in ARGB space from fromColor to toColor over duration milliseconds, which
    // defaults to the platform's short animation time.
    val colorAnimator = ValueAnimator.ofArgb(fromColor, toColor)
    colorAnimator.duration = duration.toLong()
    colorAnimator.addUpdateListener { animator ->
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = animator.animatedValue as Int
    }
    colorAnimator.start()
}

fun Intent.stringExtra(k: String): String? = getStringExtra(k)

fun <A : Parcelable> Intent.parcelableExtra(k: String): A? = getParcelableExtra(k)

/**
 * Blocks the calling thread until the response arrives. Only HTTP 200 counts as success; any other
 * code, including other 2xx codes, becomes a Left OkHttpException, and IOExceptions become Left
 * while other exceptions propagate.
 */
fun getRequest(uri: Uri): Either<Exception, String> =
    try {
        val httpClient = AllPointRewardsApplication.instance.httpClient
        val requestBuilder = Request.Builder()
        requestBuilder.url(uri.toString())
        requestBuilder.get()
        val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(requestBuilder.build()))
        if (response.code() == 200) {
            // string() reads the whole body into memory and closes it.
            Either.right(response.body()!!.string())
        } else {
            Either.left(OkHttpException(response))
        }
    } catch (e: IOException) {
        Either.left(e)
    }

/**
 * Same contract as getRequest, sending requestBody as a POST.
 */
fun postRequest(uri: Uri, requestBody: RequestBody): Either<Exception, String> =
    try {
        val httpClient = AllPointRewardsApplication.instance.httpClient
        val requestBuilder = Request.Builder()
        requestBuilder.url(uri.toString())
        requestBuilder.post(requestBody)
        val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(requestBuilder.build()))
        if (response.code() == 200) {
            Either.right(response.body()!!.string())
        } else {
            Either.left(OkHttpException(response))
        }
    } catch (e: IOException) {
        Either.left(e)
    }

/**
 * Runs the request on the io scheduler and delivers the result on the Android main thread; only
 * HTTP 200 succeeds and IOExceptions become errors.
 */
fun postRequestAsync(uri: Uri, requestBody: RequestBody): Single<String> =
    Single.create<String> { singleEmitter ->
        try {
            val httpClient = AllPointRewardsApplication.instance.httpClient
            val requestBuilder = Request.Builder()
            requestBuilder.url(uri.toString())
            requestBuilder.post(requestBody)
            val call = httpClient.newCall(requestBuilder.build())
            // Registered before the blocking execute so that disposing the subscription while the
            // request is in flight cancels the call.
            singleEmitter.setCancellable { call.cancel() }
            val response = FirebasePerfOkHttpClient.execute(call)
            if (response.code() == 200) {
                singleEmitter.onSuccess(response.body()!!.string())
            } else {
                singleEmitter.onError(OkHttpException(response))
            }
        } catch (e: IOException) {
            singleEmitter.onError(e)
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

// Calls func only once and returns its first non-null result afterwards.
fun <T> memoize(func: () -> T): () -> T {
    var value: T? = null
    return {
        // func must return a non-null value: a null result is not stored, so func runs again on
        // the next call, and value!! throws.
        if (value == null) {
            value = func()
        }
        value!!
    }
}

/**
 * Uses the device's default locale and time zone, with a new formatter per call.
 */
fun formatDate(pattern: String, date: Date): String =
    SimpleDateFormat(pattern, Locale.getDefault())
        .apply { timeZone = TimeZone.getDefault() }
        .format(date)

/**
 * US locale, for example English month names, but the device's default time zone.
 */
fun formatDateUs(pattern: String, date: Date): String =
    SimpleDateFormat(pattern, Locale.US)
        .apply { timeZone = TimeZone.getDefault() }
        .format(date)

/**
 * Derives the pattern from a skeleton for the context's locale and formats in the device's default
 * time zone.
 */
fun Context.formatLocalizedDate(skeleton: String, date: Date): String {
    val locale = getLocale()
    // getBestDateTimePattern orders fields and separators for the locale, so a skeleton of MMMd
    // may become d MMM or MMM d.
    val bestDateTimePattern = DateFormat.getBestDateTimePattern(locale, skeleton)
    val pattern = bestDateTimePattern.format(date, locale)
    val simpleDateFormat = SimpleDateFormat(pattern, getLocale())
    simpleDateFormat.timeZone = TimeZone.getDefault()
    return simpleDateFormat.format(date)
}

/**
 * Returns whether popBackStackImmediate popped anything; if it throws, for instance after state
 * has been saved, the error is logged and false returned.
 */
fun androidx.fragment.app.FragmentManager.callSafely(): Boolean =
    try {
        popBackStackImmediate()
    } catch (e: Throwable) {
        logException(e)
        false
    }

/**
 * A missing key and an explicit JSON null both give the fallback; other values come back through
 * getString, which turns numbers and booleans into strings.
 */
fun JSONObject.optStringOrNull(key: String, fallback: String? = null): String? =
    if (!isNull(key)) getString(key) else fallback

fun JSONObject.getStringOrDefault(key: String, default: String): String =
    if (!isNull(key)) getString(key) else default

/**
 * An index out of range counts as null here and gives the fallback.
 */
fun JSONArray.optStringOrNull(index: Int, fallback: String? = null): String? =
    if (!isNull(index)) getString(index) else fallback

fun <A> toJson(value: A): String = gsonInstance.toJson(value)

/**
 * Inflates with this group as parent for layout parameters only; the view is not attached.
 */
fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

/**
 * Null stays null, an empty list becomes emptyList(), and any other list is copied; an empty list
 * is never turned into null.
 */
fun <T> List<T>?.toListOrNull(): List<T>? = this?.let { if (it.isEmpty()) emptyList() else it.toList() }

/**
 * Follows baseContext links through ContextWrapper layers until an Activity turns up; throws when
 * the chain ends at a non-wrapper context, as with an Application's base context.
 */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    throw Exception("Could not find Activity in ContextWrapper.")
}

/**
 * Same walk as findActivity, but a plain Activity is not a match: the walk passes through it to
 * its base context and then throws.
 */
fun Context.findAppCompatActivity(): AppCompatActivity {
    var context = this
    while (context is ContextWrapper) {
        if (context is AppCompatActivity) {
            return context
        }
        context = context.baseContext
    }
    throw Exception("Could not find AppCompatActivity in ContextWrapper.")
}

/**
 * Blank or null data hides the view and leaves its previous text in place; otherwise the text is
 * set and the view shown.
 */
fun TextView.toggleIfContentBlank(data: String?) {
    if (data.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        text = data
        visibility = View.VISIBLE
    }
}

/**
 * The existing listener, when there is one, runs before f; a null receiver gives a listener that
 * runs only f.
 */
fun View.OnFocusChangeListener?.combine(f: (View, Boolean) -> Unit): View.OnFocusChangeListener {
    val listener = this
    return View.OnFocusChangeListener { view, hasFocus ->
        listener?.onFocusChange(view, hasFocus)
        f(view, hasFocus)
    }
}

/**
 * Both callbacks go to the receiver first and then to listener; a null receiver returns listener
 * itself rather than a wrapper.
 */
fun AdapterView.OnItemSelectedListener?.combine(listener: AdapterView.OnItemSelectedListener): AdapterView.OnItemSelectedListener =
    this?.let { first ->
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                first.onItemSelected(parent, view, position, id)
                listener.onItemSelected(parent, view, position, id)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                first.onNothingSelected(parent)
                listener.onNothingSelected(parent)
            }
        }
    } ?: listener

/**
 * Only Spanned text, such as resource strings with annotation tags, is processed; plain text is
 * returned unchanged.
 */
fun CharSequence.applyAnnotations(onClickCallback: (View, String) -> Unit, vararg any: Any): CharSequence =
    (this as? Spanned)?.let { processAnnotations(it, onClickCallback, *any) } ?: this

/**
 * Works on an editable copy that keeps the source's text and spans, so positions read from spanned
 * stay valid while styling; text replacement for format annotations happens last.
 */
private fun processAnnotations(spanned: Spanned, onClickCallback: (View, String) -> Unit, vararg formatArgs: Any): Editable =
    Editable.Factory.getInstance()
        .newEditable(spanned)
        .apply {
            // format annotations replace text and are handled after styling; every other key only
            // adds spans.
            val (formatAnnotations, otherAnnotations) =
                spanned
                    .getSpans(0, spanned.length, Annotation::class.java)
                    .partition { it.key == "format" }

            // Supported keys are clickable, center, weight, relativeSize, tag, url, color and
            // style; unknown keys and unsupported values add nothing.
            otherAnnotations.forEach { annotation ->
                when (annotation.key) {
                    "clickable" ->
                        setSpan(object : ClickableSpan() {
                            override fun onClick(view: View) {
                                // The clickable callback receives the annotation's value, letting
                                // one handler tell several links apart.
                                onClickCallback(view, annotation.value)
                            }
                        }, spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    "center" ->
                        if (annotation.value == "true") {
                            setSpan(VerticalCenterSpan(), spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                    "weight" ->
                        if (annotation.value == "bold") {
                            // weight and style both turn the value bold into a bold StyleSpan.
                            setSpan(StyleSpan(Typeface.BOLD), spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                    "relativeSize" ->
                        annotation.value.toFloatOrNull()?.let {
                            // A value that doesn't parse as a number adds no span.
                            setSpan(RelativeSizeSpan(it), spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                    "tag" ->
                        when (annotation.value) {
                            "terms_and_conditions" ->
                                setSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        // findActivity throws if the clicked view's context has no
                                        // activity in its wrapper chain.
                                        widget.context.findActivity().openTermsOfUse()
                                    }
                                }, spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            "privacy_policy" ->
                                setSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        widget.context.findActivity().openPrivacyPolicy()
                                    }
                                }, spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                    "url" ->
                        setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // The annotation value is passed to createWebUrlIntent and the
                                // intent is started from the clicked view's context.
                                val intent = WebViewActivity.createWebUrlIntent(annotation.value, "", R.drawable.ic_close)
                                widget.context.startActivity(intent)
                            }
                        }, spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    "color" ->
                        if (annotation.value == "primary") {
                            // Only primary is supported, using the app's primary color.
                            setSpan(
                                ForegroundColorSpan(ContextCompat.getColor(AllPointRewardsApplication.instance, R.color.primary)),
                                spanned.getSpanStart(annotation),
                                spanned.getSpanEnd(annotation),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                    "style" ->
                        if (annotation.value == "bold") {
                            setSpan(StyleSpan(Typeface.BOLD), spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                }
            }

            // Formatter appends to stringBuilder, so the builder is cleared after each annotation
            // to hold only the current result.
            val stringBuilder = StringBuilder()
            val formatter = Formatter(stringBuilder)
            // Replaced from the end so that earlier span positions stay valid
            formatAnnotations
                .sortedWith { first, second -> spanned.getSpanStart(second) - spanned.getSpanStart(first) }
                .forEach { annotation ->
                    formatter.format(annotation.value, *formatArgs)
                    val formatted = stringBuilder.toString()
                    stringBuilder.clear()
                    // Each format annotation's value is a format string applied to all formatArgs;
                    // with value %1$s and first argument 5, the annotated text is replaced by 5.
                    replace(spanned.getSpanStart(annotation), spanned.getSpanEnd(annotation), formatted)
                }
        }

/**
 * Returns false when setContentView throws so the caller can stop setting up. A missing WebView
 * gets a non-cancelable explanation dialog that finishes the activity on dismissal; any other
 * failure is logged and the activity finishes at once.
 */
fun Activity.setContentViewSafe(id: Int): Boolean {
    return try {
        setContentView(id)
        true
    } catch (e: Exception) {
        val isWebViewMissing = e.message?.contains("No WebView installed") == true
        if (isWebViewMissing) {
            with(AlertDialog.Builder(this, R.style.MyWebViewDialogAlert)) {
                setMessage(getString(R.string.no_webview_installed))
                setPositiveButton(android.R.string.ok, null)
                setOnDismissListener { finish() }
                setCancelable(false)
                show()
            }
        } else {
            logException(e)
            finish()
        }
        false
    }
}

/**
 * Each callback is optional; close and progress events call through to the base class before the
 * callbacks.
 */
fun createWebChromeClient(
    jsDialogCallback: ((String, JsResult) -> Unit)? = null,
    closeWindowCallback: ((WebView) -> Unit)? = null,
    progressChangedCallback: ((WebView, Int) -> Unit)? = null
): WebChromeClient =
    object : WebChromeClient() {
        override fun onCloseWindow(window: WebView) {
            super.onCloseWindow(window)
            closeWindowCallback?.invoke(window)
        }

        // Answers a new-window request with a fresh WebView passed back through WebViewTransport;
        // sendToTarget completes the request and true reports that a window was created. The new
        // WebView is not added to any layout here.
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            (resultMsg.obj as WebView.WebViewTransport).webView = WebView(view.context)
            resultMsg.sendToTarget()
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // Grants location to every requesting origin without prompting; false means the grant
            // is not remembered.
            callback.invoke(origin, true, false)
        }

        // Returning true means the app handles the dialog, so the page stays paused until result
        // is confirmed or cancelled by jsDialogCallback.
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            handleJsDialog(message, result)
            return true
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            handleJsDialog(message, result)
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressChangedCallback?.invoke(view, newProgress)
        }

        fun handleJsDialog(message: String, result: JsResult) {
            // Without a callback the result is cancelled at once, so the page continues and a
            // confirm yields false.
            jsDialogCallback?.invoke(message, result) ?: result.cancel()
        }
    }

/**
 * The URL loading decision comes from shouldOverrideUrlLoadingCallback, called with the scheme and
 * the rest of the URL; true means the WebView does not load it. The default handles mailto, http
 * and https PDF links outside the WebView.
 */
fun Activity.createWebViewClient(
    pageFinishedCallback: ((WebView, String) -> Unit)? = null,
    shouldOverrideUrlLoadingCallback: (String, String) -> Boolean = { scheme, rest ->
        when (scheme.lowercase()) {
            "mailto" -> {
                try {
                    // Opens a mail app with subject and body from resources; without one,
                    // ActivityNotFoundException is printed and the URL is still treated as
                    // handled.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("$scheme:$rest"))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject))
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.body))
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                true
            }

            "http" -> {
                // Plain http links always leave the WebView for an external viewer.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme:$rest")))
                true
            }

            "https" ->
                if (rest.endsWith(".pdf")) {
                    // https links ending in .pdf leave the WebView; other https links stay, and
                    // every other scheme loads in the WebView.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme:$rest")))
                    true
                } else {
                    false
                }

            else -> false
        }
    }
): WebViewClient =
    object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            pageFinishedCallback?.invoke(view, url)
        }

        // Reports each resource error to Answers on API 23 and up and, outside release builds,
        // shows the error description and URL in a dialog when the activity is not finishing.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            val activity = view?.context?.findActivity() ?: return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val userAgent = WebSettings.getDefaultUserAgent(activity)
                // Splits the user agent into product/version tokens, each with an optional
                // parenthesized comment; UserAgentPairMapper turns them into lowercased pairs and
                // ChromeUserAgentFilter keeps only chrome.
                val userAgentRegex = Regex("[^\\/]+\\/[^\\s]+(\\s+\\([^\\)]*\\))?\\s*", RegexOption.IGNORE_CASE)
                val chromeVersions = userAgentRegex.findAll(userAgent).map(UserAgentPairMapper).filter(ChromeUserAgentFilter)
                val answers = Answers.getInstance()
                val event = CustomEvent("WebViewClient.onReceivedError()")
                    .putCustomAttribute("errorCode", (error?.errorCode).toString())
                    .putCustomAttribute("description", error?.description.toString())
                    .putCustomAttribute("userAgent", userAgent)
                    .putCustomAttribute("userAgent & description", "$userAgent ${error?.description}")
                // Each Chrome entry adds its version as an attribute named chrome plus a combined
                // attribute with the error description.
                for ((key, value) in chromeVersions) {
                    event.putCustomAttribute(key, value)
                    event.putCustomAttribute("$key & description", "$value ${error?.description}")
                }
                answers.logCustom(event)
            }

            if (BuildConfig.BUILD_TYPE != "release" && !activity.isFinishing) {
                with(AlertDialog.Builder(activity, R.style.MyWebViewDialogAlert)) {
                    setMessage("${error?.description} (${request?.url})")
                    setPositiveButton(android.R.string.ok, null)
                    show()
                }
            }
        }

        // Older API path: the scheme is the text before the first colon and the rest is what
        // follows it, matching the arguments the newer overload passes.
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            shouldOverrideUrlLoadingCallback(url.takeWhile { it != ':' }, url.dropWhile { it != ':' }.drop(1))

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // A URL without a scheme is left to the WebView; the rest is the encoded
            // scheme-specific part, so percent escapes stay as they are.
            val scheme = request.url.scheme ?: return false
            return shouldOverrideUrlLoadingCallback(scheme, request.url.encodedSchemeSpecificPart)
        }
    }
