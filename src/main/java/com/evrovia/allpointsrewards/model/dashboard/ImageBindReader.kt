/*
 * Reads a Dashboard.Image from binary data: bind gives the width, an Int reader gives the height,
 * and url comes from the constructor. If either read gives null, null is returned and the cursor
 * ends at its starting offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import app.binary.intReader
import java.nio.ByteBuffer

class ImageBindReader(

    private val bind: (ByteBuffer, ByteCursor) -> Any?,
    private val url: String

) : (ByteBuffer, ByteCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): Any? {

        val savedOffset = start.offset
        val width = bind(byteBuffer, start)

        val widthMissing = width == null
        val result =
            if (widthMissing) null
            else {

                val heightReader = Int.intReader()
                val heightOffset = start.offset
                val height = heightReader(byteBuffer, start)

                val heightMissing = height == null
                val image =
                    if (heightMissing) null
                    else Dashboard.Image(url, width as Int, height as Int)

                // Say bind moved the offset from 10 to 14: a failed height read resets it to 14,
                // then the rewind below resets it to 10.
                if (image == null) start.offset = heightOffset
                image
            }

        // Rewind the cursor when nothing could be read
        if (result == null) start.offset = savedOffset

        return result
    }
}
