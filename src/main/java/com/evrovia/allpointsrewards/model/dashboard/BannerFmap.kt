/*
 * Wraps a supplied Image parser so that a parsed image becomes a Banner carrying the id given at
 * construction, and BannerIdBind supplies that id after reading it.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Banner
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image
import java.nio.ByteBuffer

internal class BannerFmap(private val thisFmap: (ByteBuffer, ByteCursor) -> Image?, private val id: String) : (ByteBuffer, ByteCursor) -> Banner? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Banner? {
        val indexStart = cursor.offset
        // A Banner is built only when the parser returns an image, and a null image passes through
        // ?.let as a null result.
        val result = thisFmap(buffer, cursor)?.let { image ->
            Banner(id, image)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
