/*
 * Maps a JSON string to one of three CardType values by exact, case-sensitive match, and any other
 * value, or any thrown exception, yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.CardType

internal object CardTypeJsonReader : (JsonElement) -> CardType? {
    override fun invoke(json: JsonElement): CardType? = try {
        when (json.stringOrNull()) {
            "RewardsCard" -> CardType.RewardsCard
            "ZiplinePaymentCard" -> CardType.ZiplinePaymentCard
            "RewardsTag" -> CardType.RewardsTag
            else -> null
        }
    } catch (_: Exception) {
        null
    }
}
