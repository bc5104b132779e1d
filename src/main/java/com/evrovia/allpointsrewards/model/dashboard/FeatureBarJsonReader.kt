/*
 * Turns a JSON object tagged "FeatureBar" into a Dashboard.FeatureBar using its "id"; any other
 * input yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object FeatureBarJsonReader : (JsonElement) -> Dashboard.FeatureBar? {

    override fun invoke(jsonElement: JsonElement): Dashboard.FeatureBar? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val tag = obj["tag"].stringOrNull()

                // When the id is null, !! throws and the catch returns null.
                if (tag == "FeatureBar") Dashboard.FeatureBar(obj["id"].stringOrNull()!!) else null
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
