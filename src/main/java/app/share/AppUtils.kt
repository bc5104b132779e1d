/*
 * Holds stateless helpers for building feedback requests, using the private "ALL_POINTS"
 * preferences, scaling dp to pixels and naming cached files after urls.
 */
package app.share

import android.content.Context
import android.util.DisplayMetrics
import com.evrovia.allpointsrewards.model.FeedBackRequest

object AppUtils {
    fun createFeedBackRequest() = FeedBackRequest()

    fun removePreference(dataFromPrefContext: Context, key: String) = dataFromPrefContext.getSharedPreferences("ALL_POINTS", Context.MODE_PRIVATE).edit().remove(key).apply()

    /**
     * Scales by densityDpi / 160, so 2 dp becomes 4 px at 320 dpi.
     */
    fun Float.dpToPixels(dpToPixelsContext: Context): Float = this * (dpToPixelsContext.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())

    // Joins the last three path segments of the url with underscores.
    fun urlToFileName(url: String): String {
        val buffer = StringBuilder()
        val parts = url.split('/')
        val size = parts.size
        // Example: "a/b/c/d.png" gives "b_c_d.png". The url needs at least three '/'-separated
        // parts, or parts[i - 1] goes out of range.
        for (i in size downTo size - 2) {
            buffer.insert(0, parts[i - 1])
            if (i != size - 2) {
                buffer.insert(0, "_")
            }
        }
        return buffer.toString()
    }
}
