/*
 * Maps the exact string "FeaturedDeals" to Content.FeaturedDeals, the only content recognised
 * here, and anything else or a thrown exception gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Carousel.Content

internal object CarouselContentJsonReader : (JsonElement) -> Content? {
    override fun invoke(json: JsonElement): Content? = try {
        if (json.stringOrNull() == "FeaturedDeals") Content.FeaturedDeals
        else null
    } catch (_: Exception) {
        null
    }
}
