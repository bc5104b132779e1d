/*
 * Builds binary parsers as functions of a ByteBuffer and a ByteCursor. Each parser reads at the
 * cursor offset, moves the offset past the bytes it consumed, and returns null on failure.
 * IntReader, StringReader and ListReader are combined here into length-prefixed strings and lists,
 * ordered alternatives, and constants. The length-prefixed readers save the offset first and
 * restore it when they yield null, so a failed parse leaves the cursor where it began.
 */
package app.binary

import java.nio.ByteBuffer

/**
 * The returned reader consumes no bytes and always yields this value; below, it turns an
 * already-checked length into a reader result.
 */
fun <A> A.constant(): (ByteBuffer, ByteCursor) -> A =
    object : (ByteBuffer, ByteCursor) -> A {
      override fun invoke(p1: ByteBuffer, p2: ByteCursor): A {
        return this@constant
      }
    }

val unitReader: (ByteBuffer, ByteCursor) -> Unit = Unit.constant()

val nullReader: (ByteBuffer, ByteCursor) -> Nothing? = NullReader

fun <A> ((ByteBuffer, ByteCursor) -> A).read(byteArray: ByteArray): A? {
  val byteCursor = ByteCursor(0)
  val byteBuffer = ByteBuffer.wrap(byteArray, 0, byteArray.size)

  val result = this.invoke(byteBuffer, byteCursor)

  // Bytes left over after the reader stops make the whole parse fail, so trailing data yields
  // null.
  val fullyParsed = byteCursor.offset == byteArray.size

  return if (fullyParsed) result else null
}

fun <A> firstOf(vararg readers: (ByteBuffer, ByteCursor) -> A): (ByteBuffer, ByteCursor) -> A? {
  return object : Function2<ByteBuffer, ByteCursor, A?> {
    override fun invoke(buffer: ByteBuffer, byteCursor: ByteCursor): A? {
      // Readers are tried in order on the same cursor, and each later one starts wherever the
      // previous failing reader left the offset.
      readers.iterator().forEach {
        val result = it.invoke(buffer, byteCursor)
        if (null != result) {
          return result
        }
      }

      return null
    }
  }
}

fun Int.Companion.intReader(): (ByteBuffer, ByteCursor) -> Int? = IntReader

fun String.Companion.stringReader(): (ByteBuffer, ByteCursor) -> String? {
  val innerIntReader = Int.intReader()
  
  val unsafeIntReader = { buffer: ByteBuffer, cursor: ByteCursor ->
    val offset = cursor.offset

    val length = innerIntReader.invoke(buffer, cursor)
    val result = if (null == length) null else {
      // A negative length prefix is routed to nullReader, whose null triggers the rewind below.
      val isNegative = length < 0
      val failureReader = nullReader
      val successReader = length.constant()
      val lengthReader = if (isNegative) failureReader else successReader

      lengthReader.invoke(buffer, cursor)
    }

    val isNull = null == result

    if (isNull) {
      cursor.offset = offset
    }

    result
  }
  
  return { buffer: ByteBuffer, cursor: ByteCursor ->
    val offset = cursor.offset

    val length = unsafeIntReader.invoke(buffer, cursor)
    val isNull = null == length

    // Example: a length prefix of 3 followed by the bytes of "abc" yields "abc". If fewer than 3
    // bytes follow, StringReader fails and the cursor returns to before the prefix.
    val result = if (isNull) null else StringReader(length!!).invoke(buffer, cursor)

    if (null == result) {
      cursor.offset = offset
    }

    result
  }
}

fun <A> ((ByteBuffer, ByteCursor) -> A?).listOf(): (ByteBuffer, ByteCursor) -> List<A>? {
  val innerIntReader = Int.intReader()
  
  val unsafeIntReader = { buffer: ByteBuffer, cursor: ByteCursor ->
    val offset = cursor.offset

    val length = innerIntReader.invoke(buffer, cursor)
    val result = if (null == length) null else {
      val isNegative = length < 0
      val failureReader = nullReader
      val successReader = length.constant()
      val lengthReader = if (isNegative) failureReader else successReader

      lengthReader.invoke(buffer, cursor)
    }

    val isNull = null == result

    if (isNull) {
      cursor.offset = offset
    }

    result
  }
  
  return { buffer: ByteBuffer, cursor: ByteCursor ->
    val offset = cursor.offset

    val length = unsafeIntReader.invoke(buffer, cursor)
    val isNull = null == length

    // A count of 0 yields an empty list, because the range 1..0 in ListReader's loop is empty.
    val result = if (isNull) null else ListReader(length!!, this).invoke(buffer, cursor)

    if (null == result) {
      cursor.offset = offset
    }

    result
  }
}
