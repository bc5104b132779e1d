/*
 * Decodes a string with the wrapped byte decoder and wraps it as a Deal deep link's id; a null
 * string gives null and restores the cursor offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import java.nio.ByteBuffer

class DealFmap(
  private val thisFmap: (ByteBuffer, ByteCursor) -> String?
) : (ByteBuffer, ByteCursor) -> DeepLink.Deal? {

  override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): DeepLink.Deal? {
    // Taken first so a failed decode can be undone.
    val initialOffset = start.offset

    val x = thisFmap(byteBuffer, start)

    val y = when(x) {
      null -> null
      else -> DeepLink.Deal(id = x)
    }

    // rewind the cursor when nothing was parsed
    if(y == null) start.offset = initialOffset
    return y
  }
}
