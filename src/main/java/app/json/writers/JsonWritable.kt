/*
 * Types that can render themselves as a Gson JSON element.
 */
package app.json.writers

import com.google.gson.JsonElement

interface JsonWritable {
    fun writeJson(): JsonElement
}
