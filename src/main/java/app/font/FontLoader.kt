/*
 * Fetches downloadable fonts from the Google Play services font provider and applies them to
 * views. applyFont and applyButtonFont pass a typeface setter to loadFont. loadFont issues one
 * FontsContractCompat request per call, checked against the certificate array resource, and calls
 * the setter only if a typeface arrives.
 */
package app.font

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.evrovia.eaglerewards.R

fun TextView.applyFont(customFont: FontQuery) {
  // The typeface is assigned only when the request completes, so the view shows its old font until
  // then.
  loadFont(context, customFont) { typeface = it }
}

fun Button.applyButtonFont(customFont: FontQuery) {
  loadFont(context, customFont) { typeface = it }
}

/**
 * Every call starts a new thread named "fonts" for the request and quits it once the request
 * completes; the callback runs on the calling thread.
 */
fun loadFont(context: Context, font: FontQuery, func: (Typeface) -> Unit) {
  val handlerThread = HandlerThread("fonts")
  handlerThread.start()
  val handler = Handler(handlerThread.looper)
  FontsContractCompat.requestFont(
      context,
      FontRequest(
          "com.google.android.gms.fonts",
          "com.google.android.gms",
          font.query,
          R.array.com_google_android_gms_fonts_certs
      ),
      object : FontsContractCompat.FontRequestCallback() {
        override fun onTypefaceRetrieved(typeface: Typeface) {
          // Both callbacks quit the thread, so the per-request thread ends whatever the outcome.
          handlerThread.quit()
          func(typeface)
        }

        override fun onTypefaceRequestFailed(reason: Int) {
          handlerThread.quit()
          // On failure only a log line is written; func is not called, so the view keeps its
          // current typeface.
          Log.e(
              "Font Contracts",
              "FontsContractCompat.requestFont failed with error code $reason"
          )
        }
      }, handler
  )
}
