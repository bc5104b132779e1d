/*
 * Middle stage of a Billboard read: it parses the image after the id, then hands the deep link to
 * BillboardFmap.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Billboard
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image
import java.nio.ByteBuffer

internal class BillboardImageBind(private val thisBind: (ByteBuffer, ByteCursor) -> Image?, private val id: String) : (ByteBuffer, ByteCursor) -> Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Billboard? {
        // This is saved before the image so that, when the image parses but the deep link fails,
        // the cursor goes back past the image too, not just to where BillboardFmap began.
        val indexStart = cursor.offset
        val result = thisBind(buffer, cursor)?.let { image ->
            BillboardFmap(DeepLink.reader, id, image)(buffer, cursor)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
