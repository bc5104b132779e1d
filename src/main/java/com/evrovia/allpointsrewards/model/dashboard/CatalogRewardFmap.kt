/*
 * Decodes a string with the wrapped byte decoder and uses it as a CatalogReward deep link's id; on
 * null it returns null with the cursor offset restored.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import java.nio.ByteBuffer

class CatalogRewardFmap(
  private val thisFmap: (ByteBuffer, ByteCursor) -> String?
) : (ByteBuffer, ByteCursor) -> DeepLink.CatalogReward? {

  override fun invoke(byteBuffer: ByteBuffer, start: ByteCursor): DeepLink.CatalogReward? {
    val initialOffset = start.offset

    val x = thisFmap(byteBuffer, start)

    val y = when(x) {
      null -> null
      else -> DeepLink.CatalogReward(id = x)
    }

    // rewind the cursor when nothing was parsed
    if(y == null) start.offset = initialOffset
    return y
  }
}
