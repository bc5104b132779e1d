package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ByteCursor
import java.nio.ByteBuffer

// Reads the salutation id and then its form; on failure the cursor goes back to where reading began.
internal class SalutationBindReader(private val reader: (ByteBuffer, ByteCursor) -> Any?) : (ByteBuffer, ByteCursor) -> Dashboard.Salutation?
{
    override fun invoke(byteBuffer : ByteBuffer, start: ByteCursor): Dashboard.Salutation?
    {
        val position = start.offset
        // Both failure paths reset the offset, so a caller can try another reader from the same
        // place.
        var value = reader.invoke(byteBuffer, start) ?: return null.also { start.offset = position }
        // The id is cast to String, so the id reader must yield a string.
        return SalutationMapReader(Dashboard.Salutation.Form.reader, value as String).invoke(byteBuffer, start)?: return null.also { start.offset = position }
    }
}
