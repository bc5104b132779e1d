/*
 * Decodes length bytes at the cursor as UTF-8 from the backing array. A range that runs past the
 * array throws, which becomes null with the cursor unmoved.
 */
package app.binary

import java.nio.ByteBuffer

internal class StringReader(private val length: Int) : ((ByteBuffer, ByteCursor) -> String?) {
  override fun invoke(buf: ByteBuffer, cursor: ByteCursor): String? {
    return try {
      val string = String(buf.array(), cursor.offset, length, Charsets.UTF_8)

      cursor.offset += length

      string
    } catch (e: Exception) {
      null
    }
  }
}
