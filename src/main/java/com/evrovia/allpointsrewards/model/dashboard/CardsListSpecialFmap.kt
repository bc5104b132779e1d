/*
 * Turns a non-null result of the wrapped byte decoder into the CardsList deep link; a null result
 * yields null and restores the cursor offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import java.nio.ByteBuffer

class CardsListSpecialFmap(
  private val thisFmap: (ByteBuffer, ByteCursor) -> Unit?
) : (ByteBuffer, ByteCursor) -> DeepLink.CardsList? {

  override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): DeepLink.CardsList? {
    // Captured before decoding, because thisFmap may advance the shared cursor.
    val initialOffset = start.offset

    val x = thisFmap(byteBuffer, start)

    val y = when(x) {
      null -> null
      else -> DeepLink.CardsList
    }

    // rewind the cursor when nothing was parsed
    if(y == null) start.offset = initialOffset
    return y
  }
}
