/*
 * Defines function types for byte-stream and JSON decoding, plus JSON primitive accessors and a
 * byte-level tag check.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import app.binary.intReader
import app.binary.nullReader
import app.binary.unitReader
import com.google.gson.JsonElement
import java.nio.ByteBuffer

typealias ByteStreamReader<T> = (ByteBuffer, ByteCursor) -> T?
typealias JsonReader<T> = (JsonElement) -> T?

fun JsonElement.intOrNull() = asJsonPrimitive.run { if(isNumber) asInt else null }
/**
 * Returns null for non-string primitives, but asJsonPrimitive throws for objects, arrays and JSON
 * null, and the JSON readers here catch that.
 */
fun JsonElement.stringOrNull() = asJsonPrimitive.run { if(isString) asString else null }

// Reads an int and succeeds only when it equals sealedId; otherwise the cursor is put back.
fun readSealedId(sealedId: Int): (ByteBuffer, ByteCursor) -> Unit? = Int.intReader().let { taggedReader -> { byteBuffer: ByteBuffer, start: ByteCursor ->
    val position = start.offset
    // If the int cannot be read, or the chosen reader yields null, the ?: branch restores the
    // offset saved before reading.
    taggedReader(byteBuffer, start)?.let { if(it == sealedId) unitReader.invoke(byteBuffer, start) else nullReader.invoke(byteBuffer, start) } ?: null.also { start.offset = position }
}}
