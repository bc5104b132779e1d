/*
 * Types supply a function that appends their binary form to a byte stream.
 */
package app.binary.size

import java.io.ByteArrayOutputStream

interface BinaryWritable {
    fun writer(): (ByteArrayOutputStream) -> Unit
}
