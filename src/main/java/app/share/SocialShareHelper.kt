/*
 * Reports a social share to the server and writes a downloaded bitmap into the application's
 * external cache directory so it can be attached to a share. saveBitmap stores the url in fileName
 * and then calls writeBitmap, which builds the file name from it, so the two steps must run in
 * that order.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.evrovia.allpointsrewards.model.SmoAcknowledgementRequest
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.isNetworkConnected
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import app.api.ApiConfig
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SocialShareHelper(
    private val context: Context
) {
    private var fileName: String? = null

    fun sendAcknowledgement(socialType: String, campaignId: String?, journeyId: String?, userId: String?) {
        // Sends nothing when offline. The POST result is dropped and any error completes silently,
        // so callers never learn the outcome.
        if (context.isNetworkConnected) {
            val uri = Uri.parse("${ApiConfig.baseUrl}ComponentsService.svc/SetSMOAcknowledgement")
            // The arguments map onto differently named request fields, for example campaignId
            // becomes shareFeatureType.
            val request = SmoAcknowledgementRequest(socialMediaType = socialType, shareFeatureType = campaignId, dealRewardPlaceId = journeyId, placeId = userId)
            postRequestAsync(uri, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(request))).ignoreElement().onErrorComplete().subscribe()
        }
    }

    fun saveBitmap(url: String?, bitmap: Bitmap?): File? {
        fileName = url
        return writeBitmap(bitmap)
    }

    private fun writeBitmap(bitmap: Bitmap?): File? {
        var file: FileOutputStream? = null
        return try {
            val externalFile = AllPointRewardsApplication.instance.externalCacheDir
            val externalPath = externalFile.let {
                if (it != null) "${it.path}/" else "/"
            }
            // Without an external cache directory the path falls back to the root "/". A null
            // fileName returns null before any stream is opened.
            val myFile = File(externalPath + AppUtils.urlToFileName(fileName ?: return null))
            // A null bitmap returns the File without writing it, so the file may not exist on
            // disk.
            if (bitmap == null) {
                return myFile
            }
            file = FileOutputStream(myFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file)
            myFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                file?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
