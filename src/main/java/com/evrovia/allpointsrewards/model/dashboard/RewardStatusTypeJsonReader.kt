/*
 * Maps a JSON string to a Dashboard.RewardStatus.Type by exact match on "Progress" or "Total"; any
 * other string, including other casing such as "progress", yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RewardStatusTypeJsonReader : (JsonElement) -> Dashboard.RewardStatus.Type? {

    override fun invoke(jsonElement: JsonElement): Dashboard.RewardStatus.Type? {

        val result =
            try {
                when (jsonElement.stringOrNull()) {
                    "Progress" -> Dashboard.RewardStatus.Type.Progress
                    "Total"    -> Dashboard.RewardStatus.Type.Total
                    else       -> null
                }
            }
            catch (e: Exception) {
                // Any exception raised inside the try also ends as a null result.
                null
            }

        return result
    }
}
