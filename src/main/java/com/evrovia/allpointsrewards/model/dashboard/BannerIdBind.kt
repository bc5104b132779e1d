/*
 * Reads a Banner in two steps from one cursor. The supplied parser reads the id, then BannerFmap
 * with Image.reader reads the image starting where the id ended.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Banner
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image
import java.nio.ByteBuffer

internal class BannerIdBind(private val thisBind: (ByteBuffer, ByteCursor) -> String?) : (ByteBuffer, ByteCursor) -> Banner? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Banner? {
        val indexStart = cursor.offset
        // If the id reads but the image does not, the whole result is null.
        val result = thisBind(buffer, cursor)?.let { id ->
            BannerFmap(Image.reader, id)(buffer, cursor)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
