/*
 * Reads an int at the cursor and advances only on success; too few bytes yield null.
 */
package app.binary

import app.binary.size.intSize
import java.nio.ByteBuffer

internal object IntReader : (ByteBuffer, ByteCursor) -> Int? {
  override fun invoke(buf: ByteBuffer, cursor: ByteCursor): Int? {
    return try {
      val value = buf.getInt(cursor.offset)

      cursor.offset += Int.intSize()

      value
    } catch (e: Exception) {
      null
    }
  }
}
