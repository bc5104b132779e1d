/*
 * Reads exactly count items, in order, with the given item reader. Any null item or thrown
 * exception rewinds the cursor to where the list began and yields null, so a partial list is never
 * returned.
 */
package app.binary

import java.nio.ByteBuffer

internal class ListReader<A>(private val count: Int, private val reader: ((ByteBuffer, ByteCursor) -> A?)) : ((ByteBuffer, ByteCursor) -> List<A>?) {
  override fun invoke(buf: ByteBuffer, cursor: ByteCursor): List<A>? {
    val offset = cursor.offset

    return try {
      val list = mutableListOf<A>()

      for (i in (1..count)) {
        val item = reader.invoke(buf, cursor)
        if (null == item) {
          cursor.offset = offset
          return null
        } else {
          list.add(item)
        }
      }

      list
    } catch (e: Exception) {
      cursor.offset = offset
      null
    }
  }
}
