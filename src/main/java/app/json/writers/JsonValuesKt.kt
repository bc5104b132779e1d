/*
 * Wraps a string or an int as a Gson JSON primitive.
 */
package app.json.writers

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

fun String.jsonString(): JsonElement {
    return JsonPrimitive(this)
}

fun jsonInt(i: Int): JsonElement {
    return JsonPrimitive(i)
}
