/*
 * Renders a barcode string into a QR bitmap off the main thread and shows it in the given
 * ImageView. doInBackground encodes the value, crops the blank margin and paints set modules in
 * the chosen color. onPostExecute then either sets the image or calls the optional error handler
 * when encoding failed.
 */
package com.evrovia.allpointsrewards.model

import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.evrovia.allpointsrewards.view.logException

class GenerateQRBitmap(val imageView: ImageView,
                       val color: Int,
                       val barcodeValue: String,
                       private val resolution: Int = 140,
                       val errorHandler: (() -> Unit)? = null) : AsyncTask<Unit, Void, Bitmap?>() {

    override fun doInBackground(vararg barcodeData: Unit): Bitmap? {

        var bitmap: Bitmap? = null

        try {

            val qrWriter = MultiFormatWriter()
            val bitMatrix = qrWriter.encode(barcodeValue, BarcodeFormat.QR_CODE, resolution, resolution)

            // The first set module on the diagonal marks the width of the blank margin to trim
            var left: Int = -1

            for (i in 0 until resolution) {

                if (bitMatrix[i, i]) {

                    left = i
                    break
                }
            }

            // Crops the margin from both sides. For example, resolution 140 with left 12 gives 140
            // - 24 - 1 = 115 pixels a side.
            val dimension = (resolution - left - left) - 1
            bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888)

            for(x in 0 until dimension) {

                for(y in 0 until dimension) {

                    // Unset modules become fully transparent pixels rather than white.
                    bitmap.setPixel(x, y, if (bitMatrix[x + left, y + left]) color else 0x00000000)
                }
            }


        } catch (t: Throwable) {

            logException(t)
            bitmap = null
        }

        return bitmap
    }

    override fun onPostExecute(bitmap: Bitmap?) {

        if (bitmap != null) {

            imageView.setImageBitmap(bitmap)
            // Turns off filtering so that scaling keeps the modules sharp instead of blurring
            // their edges.
            imageView.drawable.isFilterBitmap = false

        } else {

            // Any throwable during encoding reaches here as a null bitmap.
            errorHandler?.invoke()
        }
    }
}
