/*
 * Turns a JSON object tagged "Reward" into a DeepLink.Reward using its "id"; any other input
 * yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object DeepLinkRewardJsonReader : (JsonElement) -> Dashboard.DeepLink.Reward? {

    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Reward? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val tag = obj["tag"].stringOrNull()

                // When the id is null, !! throws and the catch returns null.
                if (tag == "Reward") Dashboard.DeepLink.Reward(obj["id"].stringOrNull()!!) else null
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
