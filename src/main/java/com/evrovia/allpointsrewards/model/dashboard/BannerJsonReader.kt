/*
 * Decodes a Gson object tagged "Banner" into a Banner, and any other tag, a non-object element, or
 * a missing id or image yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Banner
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image

internal object BannerJsonReader : (JsonElement) -> Banner? {
    override fun invoke(json: JsonElement): Banner? = try {
        val obj = json.asJsonObject
        if (obj["tag"].stringOrNull() == "Banner") Banner(
            id = obj["id"].stringOrNull()!!,
            image = Image.jsonReader(obj["image"])!!
        )
        else null
    } catch (_: Exception) {
        null
    }
}
