/*
 * Decodes a salutation form from bytes and pairs it with an id supplied up front; if the form
 * reader fails, the offset goes back to where reading began.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import java.nio.ByteBuffer

internal class SalutationMapReader<A>(private val reader: (ByteBuffer, ByteCursor) -> A?, private val id: String) : (ByteBuffer, ByteCursor) -> Dashboard.Salutation?
{
    override fun invoke(byteBuffer : ByteBuffer, start: ByteCursor): Dashboard.Salutation?
    {
        val position = start.offset
        val value = reader.invoke(byteBuffer, start) ?: return null.also { start.offset = position }
        // The cast assumes the reader yields a Form.
        return Dashboard.Salutation(id, value as Dashboard.Salutation.Form)
    }
}
