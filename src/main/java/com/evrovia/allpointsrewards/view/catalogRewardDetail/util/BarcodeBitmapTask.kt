package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.ImageView
import com.google.zxing.MultiFormatWriter
import com.evrovia.allpointsrewards.view.logException

/**
 * Draws [value] as a [type] barcode off the main thread into [imageView], in [color] on a clear
 * background; [onError] runs when it cannot be drawn.
 */
class BarcodeBitmapTask(
    private val imageView: ImageView,
    private val color: Int,
    private val type: BarcodeType,
    private val value: String,
    private val onError: (() -> Unit)? = null
) : AsyncTask<Unit, Void, Bitmap?>() {

    override fun doInBackground(vararg params: Unit): Bitmap? = try {
        val square = type == BarcodeType.QR
        // QR is drawn at 300×300, other formats at 600×200. PLU has no format, so format!! throws
        // and the task ends in onError.
        val matrix = MultiFormatWriter().encode(value, type.format!!, if (square) 300 else 600, if (square) 300 else 200)
        Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
                // Unset modules are fully transparent, so the view's background shows through.
                setPixel(x, y, if (matrix[x, y]) color else 0x00000000)
            }
        }
    } catch (t: Throwable) {
        logException(t)
        null
    }

    override fun onPostExecute(result: Bitmap?) {
        // A null result means encoding failed and was already logged.
        if (result != null) imageView.setImageBitmap(result) else onError?.invoke()
    }
}
