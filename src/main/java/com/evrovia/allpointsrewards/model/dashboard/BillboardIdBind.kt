/*
 * Starts a three-stage Billboard read. The supplied parser reads the id, then BillboardImageBind
 * reads the image and BillboardFmap reads the deep link, each starting where the previous stage
 * left the cursor.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Billboard
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image
import java.nio.ByteBuffer

internal class BillboardIdBind(private val thisBind: (ByteBuffer, ByteCursor) -> String?) : (ByteBuffer, ByteCursor) -> Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Billboard? {
        val indexStart = cursor.offset
        // A readable id is not enough, because a failure in any later stage makes the whole result
        // null.
        val result = thisBind(buffer, cursor)?.let { id ->
            BillboardImageBind(Image.reader, id)(buffer, cursor)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
