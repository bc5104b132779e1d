/*
 * Decodes a Gson object tagged "Billboard" into a Billboard and passes the image and deepLink
 * fields to their own JSON readers; a wrong tag, a non-object, or any missing or unreadable field
 * gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Billboard
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.Image

internal object BillboardJsonReader : (JsonElement) -> Billboard? {
    override fun invoke(json: JsonElement): Billboard? = try {
        val obj = json.asJsonObject
        if (obj["tag"].stringOrNull() == "Billboard") Billboard(
            id = obj["id"].stringOrNull()!!,
            image = Image.jsonReader(obj["image"])!!,
            deepLink = DeepLink.jsonReader(obj["deepLink"])!!
        )
        else null
    } catch (_: Exception) {
        null
    }
}
