/*
 * Builds a Dashboard.RewardStatus from a JSON object tagged "RewardStatus" that has "id", "type"
 * and "rewardId"; other tags and non-objects yield null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RewardStatusJsonReader : (JsonElement) -> Dashboard.RewardStatus? {

    override fun invoke(jsonElement: JsonElement): Dashboard.RewardStatus? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val tag = obj["tag"].stringOrNull()

                if (tag == "RewardStatus") {
                    val id = obj["id"].stringOrNull()!!
                    // A null type from Dashboard.RewardStatus.Type.jsonReader, like a null id or
                    // rewardId, throws on !! and the catch returns null.
                    val type = Dashboard.RewardStatus.Type.jsonReader(obj["type"])!!
                    val rewardId = obj["rewardId"].stringOrNull()!!

                    Dashboard.RewardStatus(id, type, rewardId)
                } else null
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
