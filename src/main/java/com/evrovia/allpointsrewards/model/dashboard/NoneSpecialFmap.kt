/*
 * Turns a non-null result of the wrapped byte decoder into the None deep link; a null result
 * yields null and leaves the cursor where it started.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import java.nio.ByteBuffer

class NoneSpecialFmap(
  private val thisFmap: (ByteBuffer, ByteCursor) -> Unit?
) : (ByteBuffer, ByteCursor) -> DeepLink.None? {

  override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): DeepLink.None? {
    // Saved before decoding, since thisFmap may advance the cursor.
    val initialOffset = start.offset

    val x = thisFmap(byteBuffer, start)

    val y = when(x) {
      null -> null
      else -> DeepLink.None
    }

    // rewind the cursor when nothing was parsed
    if(y == null) start.offset = initialOffset
    return y
  }
}
