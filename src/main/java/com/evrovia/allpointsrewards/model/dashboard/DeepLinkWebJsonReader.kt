/*
 * Turns a JSON object tagged "Web" into a DeepLink.Web using its "url"; any other input yields
 * null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object DeepLinkWebJsonReader : (JsonElement) -> Dashboard.DeepLink.Web? {

    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Web? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val tag = obj["tag"].stringOrNull()

                // When the url is null, !! throws and the catch returns null.
                if (tag == "Web") Dashboard.DeepLink.Web(obj["url"].stringOrNull()!!) else null
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
