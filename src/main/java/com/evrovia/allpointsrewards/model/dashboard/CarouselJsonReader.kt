/*
 * Decodes an object tagged "Carousel" into a Carousel and reads content through
 * Content.jsonReader; a wrong tag, a non-object, or a missing or unreadable id or content yields
 * null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel.Content

internal object CarouselJsonReader : (JsonElement) -> Carousel? {
    override fun invoke(json: JsonElement): Carousel? = try {
        val obj = json.asJsonObject
        if (obj["tag"].stringOrNull() == "Carousel") Carousel(
            id = obj["id"].stringOrNull()!!,
            content = Content.jsonReader(obj["content"])!!
        )
        else null
    } catch (_: Exception) {
        null
    }
}
