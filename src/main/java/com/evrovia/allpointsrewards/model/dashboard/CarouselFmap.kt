/*
 * Completes a Carousel read: with the id already parsed by CarouselIdBind, it runs the supplied
 * Content parser and pairs the result with the id, returning null and restoring the cursor when
 * the content cannot be read.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel.Content
import java.nio.ByteBuffer

internal class CarouselFmap(private val thisFmap: (ByteBuffer, ByteCursor) -> Content?, private val id: String) : (ByteBuffer, ByteCursor) -> Carousel? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Carousel? {
        val indexStart = cursor.offset
        val result = thisFmap(buffer, cursor)?.let { content ->
            Carousel(id, content)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
