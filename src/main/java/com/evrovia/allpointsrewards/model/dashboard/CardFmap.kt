/*
 * Turns a supplied CardType parser into a Card parser: a parsed type is wrapped in a Card, while a
 * null type leaves the cursor rewound and the result null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.Card
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.CardType
import java.nio.ByteBuffer

internal class CardFmap(private val thisFmap: (ByteBuffer, ByteCursor) -> CardType?) : (ByteBuffer, ByteCursor) -> Card? {
    override fun invoke(buffer: ByteBuffer, cursor: ByteCursor): Card? {
        val indexStart = cursor.offset
        val result = thisFmap(buffer, cursor)?.let { type ->
            Card(type)
        }
        // a failed parse leaves the cursor where it started
        if (result == null) cursor.offset = indexStart
        return result
    }
}
