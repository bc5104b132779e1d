/*
 * Recognises a CardsList from its "CardsList" tag alone and reads no other field; any other tag or
 * a non-object element gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.CardsList

internal object CardsListJsonReader : (JsonElement) -> CardsList? {
    override fun invoke(json: JsonElement): CardsList? = try {
        if (json.asJsonObject["tag"].stringOrNull() == "CardsList") CardsList
        else null
    } catch (_: Exception) {
        null
    }
}
