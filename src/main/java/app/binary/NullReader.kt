/*
 * Reader that consumes nothing and always fails with null.
 */
package app.binary

import java.nio.ByteBuffer

internal object NullReader : (ByteBuffer, ByteCursor) -> Nothing? {
  override fun invoke(p1: ByteBuffer, p2: ByteCursor): Nothing? {
    return null
  }
}
