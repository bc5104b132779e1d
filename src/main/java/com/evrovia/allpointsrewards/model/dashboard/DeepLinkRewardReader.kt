/*
 * Wraps fmap so that a non-null value it reads becomes a DeepLink.Reward, taking that value as a
 * String; a null read passes through as null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import java.nio.ByteBuffer

class DeepLinkRewardReader(

    private val fmap: (ByteBuffer, ByteCursor) -> Any?

) : (ByteBuffer, ByteCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): Any? {

        val savedOffset = start.offset
        // If fmap returns null, any move it made to start.offset is undone below.
        val value = fmap(byteBuffer, start)

        val isNull = value == null
        val result =
            if (isNull) null
            else Dashboard.DeepLink.Reward(value as String)

        // Rewind the cursor when nothing could be read
        if (result == null) start.offset = savedOffset

        return result
    }
}
