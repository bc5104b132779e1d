/*
 * Reads a Carousel as an id followed by its content. The supplied parser reads the id, then
 * CarouselFmap with Content.reader reads the content from the cursor position after it.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel.Content
import java.nio.ByteBuffer

internal class CarouselIdBind(private val thisBind: (ByteBuffer, ByteCursor) -> String?) : (ByteBuffer, ByteCursor) -> Carousel? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Carousel? {
        val indexStart = cursor.offset
        // A readable id with unreadable content still yields null.
        val result = thisBind(buffer, cursor)?.let { id ->
            CarouselFmap(Content.reader, id)(buffer, cursor)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
