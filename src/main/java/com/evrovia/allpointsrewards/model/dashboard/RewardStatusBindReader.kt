/*
 * Reads a Dashboard.RewardStatus from binary data in three steps: the id through bind, then the
 * type through Dashboard.RewardStatus.Type.reader, then the rewardId through a String reader. Each
 * step runs only after the one before it gave a non-null value, and each saves the offset before
 * reading so that a later failure can rewind. Any null read makes the whole result null, with the
 * cursor back at its starting offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import app.binary.stringReader
import java.nio.ByteBuffer

class RewardStatusBindReader(

    private val bind: (ByteBuffer, ByteCursor) -> Any?

) : (ByteBuffer, ByteCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): Any? {

        val savedOffset = start.offset
        val id = bind(byteBuffer, start)

        val idMissing = id == null
        val result =
            if (idMissing) null
            else {

                val typeReader = Dashboard.RewardStatus.Type.reader

                val typeOffset = start.offset
                val type = typeReader(byteBuffer, start)

                val typeMissing = type == null
                val status =
                    if (typeMissing) null
                    else {

                        val rewardIdReader = String.stringReader()
                        val rewardIdOffset = start.offset
                        val rewardId = rewardIdReader(byteBuffer, start)

                        val rewardIdMissing = rewardId == null
                        val rewardStatus =
                            if (rewardIdMissing) null
                            else Dashboard.RewardStatus(id as String, type as Dashboard.RewardStatus.Type, rewardId as String)

                        // For example, with offsets 0, 8 and 9 before the id, type and rewardId, a
                        // null rewardId resets the offset to 9, then 8, then 0.
                        if (rewardStatus == null) start.offset = rewardIdOffset
                        rewardStatus
                    }

                if (status == null) start.offset = typeOffset
                status
            }

        // Rewind the cursor when nothing could be read
        if (result == null) start.offset = savedOffset

        return result
    }
}
