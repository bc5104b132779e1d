/*
 * Final step of reading a Billboard: with the id and image already parsed, it runs the supplied
 * DeepLink parser and, if that succeeds, combines all three into a Billboard.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Billboard
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image
import java.nio.ByteBuffer

internal class BillboardFmap(private val thisFmap: (ByteBuffer, ByteCursor) -> DeepLink?, private val id: String, private val image: Image) : (ByteBuffer, ByteCursor) -> Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Billboard? {
        val indexStart = cursor.offset
        // A null deep link discards the id and image as well, and BillboardImageBind then rewinds
        // further.
        val result = thisFmap(buffer, cursor)?.let { deepLink ->
            Billboard(id, image, deepLink)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
