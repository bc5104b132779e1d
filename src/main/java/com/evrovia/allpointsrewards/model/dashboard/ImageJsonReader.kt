/*
 * Builds a Dashboard.Image from the JSON "url", "width" and "height" fields, returning null if any
 * is missing, the input is not an object, or a size is below 1.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object ImageJsonReader : (JsonElement) -> Dashboard.Image? {

    override fun invoke(jsonElement: JsonElement): Dashboard.Image? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val width = obj["width"].intOrNull()!!
                val height = obj["height"].intOrNull()!!

                // For example, width 0 with height 50 gives null.
                if (width < 1 || height < 1) null else Dashboard.Image(obj["url"].stringOrNull()!!, width, height)
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
