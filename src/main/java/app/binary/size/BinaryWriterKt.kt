package app.binary.size

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Shared by every int writer, so concurrent writers on different threads can overwrite each
 * other's bytes before they are copied out.
 */
private val intBuffer = ByteBuffer.allocate(8)

fun ((ByteArrayOutputStream) -> Unit).concat(
    writer: (ByteArrayOutputStream) -> Unit
): (ByteArrayOutputStream) -> Unit {
    // Runs this writer first, then the given one, on the same stream.
    return { ba -> this(ba); writer(ba) }
}

fun ((ByteArrayOutputStream) -> Unit).toBytes(): ByteArray {
    val ba = ByteArrayOutputStream()
    this(ba)
    return ba.toByteArray()
}

fun intWriter(value: Int): (ByteArrayOutputStream) -> Unit {
    // ByteBuffer defaults to big-endian, so 1 is written as 00 00 00 01; only the first four of
    // eight bytes are used.
    return { ba -> ba.write(intBuffer.putInt(0, value).array(), 0, Int.intSize()) }
}

fun Int.Companion.intSize(): Int = 4

// Writes the byte length as an int, followed by the bytes themselves
fun String.stringWriter(): (ByteArrayOutputStream) -> Unit {
    return { ba ->
        val bytes = this.toByteArray(Charsets.UTF_8)
        intWriter(bytes.size).concat { it.write(bytes, 0, bytes.size) }.invoke(ba)
    }
}

// Writes the element count as an int, followed by each element
fun <A : BinaryWritable> List<A>.listWriter(): (ByteArrayOutputStream) -> Unit =
    intWriter(size).concat { ba ->
        forEach { it.writer()(ba) }
    }
