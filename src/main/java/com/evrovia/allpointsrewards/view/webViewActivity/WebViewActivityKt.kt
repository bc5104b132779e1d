/*
 * Configures the activity's WebView and fills it from intent extras: a web URL, inline data, or
 * else a snackbar offering to go back. For a URL, query parameters left blank are filled from the
 * session, preferences, resources or the device location, and an HTTP GET through the
 * application's shared client checks the response type before the WebView loads it. `setupWebView`
 * runs first: it sets up the view, then calls `loadOrShowError`, which calls `loadContent` only
 * while the network is connected. `createResponseCallback` turns the HTTP result into a WebView
 * load or an error dialog that closes the activity.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.annotation.SuppressLint
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.evrovia.allpointsrewards.core.mixpanel.StateCodes
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.isNetworkConnected
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.createWebChromeClient
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import app.location.LocationMixinProvider
import app.location.getHostActivity
import app.location.askLocationMaybe
import app.prefs.PrefsStore
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.unit.toUnitOrNull
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import io.reactivex.Maybe as RxMaybe

/**
 * The WebView must have the id `web_view` in the host activity's layout. The caller's `onWebView`
 * block runs after the settings and chrome client are applied but before anything loads, so it can
 * override either of them.
 */
@SuppressLint("SetJavaScriptEnabled")
fun LocationMixinProvider.setupWebView(
  progressBar: ProgressBar? = null,
  onWebView: (WebView.() -> Unit)? = null
) {
  val activity = getHostActivity()
  val webView = activity.findViewById(R.id.web_view) as WebView
  webView.settings.run {
    javaScriptEnabled = true
    setSupportZoom(false)
    displayZoomControls = false
    domStorageEnabled = true
    databaseEnabled = true
    setSupportMultipleWindows(true)
  }

  // JavaScript alerts become non-cancelable dialogs that confirm the result on OK. A window-close
  // request acts like pressing back. Progress updates are wired only when a progress bar is
  // passed, and the bar is hidden again at 100.
  webView.webChromeClient = createWebChromeClient(
    { message, result ->
      AlertDialog.Builder(getHostActivity(), R.style.MyWebViewDialogAlert).run {
        setMessage(message)
        setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
        setCancelable(false)
        create().show()
      }
    },
    { activity.onBackPressed() },
    progressBar?.let { progressBar ->
      { _: WebView, progress: Int ->
        progressBar.visibility = View.VISIBLE
        progressBar.progress = progress
        if (progress >= 100) progressBar.visibility = View.INVISIBLE
      }
    })

  val webUrl = activity.intent.stringExtra("webUrl")
  val data = activity.intent.stringExtra("data")
  onWebView?.invoke(webView)
  loadOrShowError(activity, webUrl, data)
}

private fun LocationMixinProvider.loadOrShowError(
  activity: AppCompatActivity,
  webUrl: String?,
  data: String?
) {
  // Without a connection, the user either retries, which runs this same check again, or quits,
  // which finishes the activity. The dialog is not cancelable, so one of the two must be chosen.
  if (activity.isNetworkConnected) {
    loadContent(webUrl, data)
  } else {
    AlertDialog.Builder(activity).run {
      setTitle(activity.getString(R.string.no_internet_connectivity))
      setMessage(activity.getString(R.string.no_internet_connectivity_message))
      setPositiveButton(activity.getString(R.string.try_again)) { _, _ ->
        loadOrShowError(activity, webUrl, data)
      }
      setNegativeButton(activity.getString(R.string.quit)) { _, _ -> activity.finish() }
      setCancelable(false)
      show()
    }
  }
}

fun LocationMixinProvider.loadContent(mWebUrl: String?, mData: String?) {
  val activity = getHostActivity()
  if (!mWebUrl.isNullOrBlank()) {
    val originalUrl = Uri.parse(mWebUrl)
    val webUrl = mWebUrl.split("?").first()
    val uriBuilder = Uri.parse(webUrl).buildUpon()

    val parameterKeys = originalUrl.queryParameterNames.map { it.lowercase() }
    // The location (and its address) is only looked up when the URL asks for it
    val queryDetails: Single<Pair<Location?, Address?>>? = parameterKeys.run {
      val needLatitude = contains("latitude")
      val needLongitude = contains("longitude")
      val needAdminArea = contains("adminarea")
      val needCountryCode = contains("countrycode")

      // A location lookup is started only if at least one of the four location-related keys is
      // present, compared case-insensitively. Otherwise `queryDetails` is null and a pair of nulls
      // is used instead.
      if ((needLatitude || needLongitude || needAdminArea || needCountryCode).toUnitOrNull() != null)
        askLocationMaybe()
          .onErrorResumeNext { error: Throwable ->
            logException(error)
            // Errors from the location request are logged and replaced by an empty value, so the
            // URL still loads. If the source completes with no value at all, `toSingle` signals an
            // error instead, and that error reaches the error handler below.
            RxMaybe.just(Maybe.none())
          }
          .toSingle()
          .flatMap { locationMaybe ->
            val location = locationMaybe.valueOrNull()
            val address = if ((needAdminArea || needCountryCode).toUnitOrNull() != null)
              location?.run {
                try {
                  // Reverse geocoding asks for a single result and is only attempted when a state
                  // or country code is needed. An `IOException` leaves the address null.
                  Geocoder(activity, Locale.US).getFromLocation(latitude, longitude, 1)?.firstOrNull()
                } catch (e: IOException) {
                  logException(e)
                  null
                }
              }
            else
              null
            Single.just(Pair(location, address))
          }
      else
        null
    }

    (queryDetails ?: Single.just(Pair<Location?, Address?>(null, null)))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ queryDetails ->
        // Parameters left blank in the URL are filled in from the session, preferences, location or resources
        originalUrl.queryParameterNames.forEach { key ->
          val paramValue = originalUrl.getQueryParameter(key)?.nullIfBlank() ?: key.lowercase().run {
            when (this) {
              "consumerid" -> AuthSession.storedLoginGuid?.string
              "name" -> PrefsStore.getUserString(activity, "login_user_name", null)
              "latitude" -> queryDetails.first?.latitude?.toString()
              "longitude" -> queryDetails.first?.longitude?.toString()
              "adminarea" -> queryDetails.second?.adminArea?.let {
                // A full state name is replaced by its abbreviation when the table has one, and
                // otherwise passed through unchanged.
                StateCodes.stateAbbreviations[it] ?: it
              }
              "countrycode" -> queryDetails.second?.countryCode
              "retailerid" -> activity.getString(R.string.app_retailer_value)
              else -> originalUrl.getQueryParameter(key)
            }
          }

          if (paramValue.isNullOrBlank().not())
            uriBuilder.appendQueryParameter(key, paramValue)
        }

        // The request is sent only to inspect the response type. The WebView does the actual page
        // load itself.
        val call = AllPointRewardsApplication.instance.httpClient.newCall(
          Request.Builder().run {
            url(uriBuilder.build().toString())
            get()
            build()
          }
        )

        val webView = activity.findViewById<WebView>(R.id.web_view)
        call.enqueue(activity.createResponseCallback(webView, uriBuilder.build().toString()))
      }, { error ->
        logException(error)
        // A failure in the chain is logged and passed to the combined handler, whose callback
        // finishes the activity.
        val errorHandler = activity.combinedErrorHandler {
          activity.finish()
        }
        errorHandler.invoke(error)
      })
  } else if (!mData.isNullOrBlank()) {
    val webView = activity.findViewById<WebView>(R.id.web_view)
    val baseUrl = activity.intent.stringExtra("baseUrl")
    val historyUrl = activity.intent.stringExtra("historyUrl")
    val mimeType = activity.intent.stringExtra("mimeType")
    val encoding = activity.intent.stringExtra("encoding")
    // Inline data is loaded with a base URL, MIME type, encoding and history URL taken from the
    // intent extras.
    webView.loadDataWithBaseURL(baseUrl, mData, mimeType, encoding, historyUrl)
  } else {
    Snackbar.make(
        activity.findViewById<CoordinatorLayout>(R.id.coordinator_layout),
        activity.getString(R.string.page_could_not_load),
        Snackbar.LENGTH_INDEFINITE
      )
        .setAction(activity.getString(R.string.go_back)) {
          activity.onBackPressed()
        }
        .apply { show() }
  }
}

fun Activity.createResponseCallback(webView: WebView, webUrl: String): Callback = object : Callback {
  override fun onResponse(call: Call, response: Response) {
    // The first `content-type` header decides when it is present. Without one, the body's
    // content-type subtype is checked instead, and a missing body counts as not PDF.
    val isPdf = (response.headers("content-type").firstOrNull()?.startsWith("application/pdf", true))
      ?: response.body()?.contentType()?.subtype()?.startsWith("pdf", true) == true
    // The call is cancelled without reading the body.
    call.cancel()
    runOnUiThread {
      try {
        // PDFs are shown through the Google Drive viewer
        webView.loadUrl(
          if (isPdf) "https://drive.google.com/viewerng/viewer?embedded=true&url=${Uri.encode(webUrl)}" else response.request().url().toString()
        )
      } catch (ex: Throwable) {
        logException(ex)
      }
    }
  }

  override fun onFailure(call: Call, e: IOException) {
    runOnUiThread {
      try {
        AlertDialog.Builder(this@createResponseCallback, R.style.MyWebViewDialogAlert).run {
          setMessage(getString(R.string.error, e.message.toString()))
          setPositiveButton(android.R.string.ok, null)
          // Dismissing the error dialog closes the activity.
          setOnDismissListener { finish() }
          setCancelable(false)
          show()
        }
      } catch (ex: Throwable) {
        logException(ex)
      }
    }
  }
}
