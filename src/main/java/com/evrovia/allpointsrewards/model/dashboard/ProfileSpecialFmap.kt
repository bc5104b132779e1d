/*
 * Turns a non-null result of the wrapped byte decoder into the Profile deep link; a null result
 * yields null and moves the cursor back to its starting offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import java.nio.ByteBuffer

class ProfileSpecialFmap(
  private val thisFmap: (ByteBuffer, ByteCursor) -> Unit?
) : (ByteBuffer, ByteCursor) -> DeepLink.Profile? {

  override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): DeepLink.Profile? {
    // Saved before thisFmap runs, as that call may advance the cursor.
    val initialOffset = start.offset

    val x = thisFmap(byteBuffer, start)

    val y = when(x) {
      null -> null
      else -> DeepLink.Profile
    }

    // rewind the cursor when nothing was parsed
    if(y == null) start.offset = initialOffset
    return y
  }
}
