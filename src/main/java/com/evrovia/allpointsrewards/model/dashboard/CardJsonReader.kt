/*
 * Decodes an object tagged "Card" into a Card, reading the JSON key type as its cardType; a wrong
 * tag, a non-object or an unreadable type yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.Card
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink.CardType

internal object CardJsonReader : (JsonElement) -> Card? {
    override fun invoke(json: JsonElement): Card? = try {
        val obj = json.asJsonObject
        if (obj["tag"].stringOrNull() == "Card") Card(cardType = CardType.jsonReader(obj["type"])!!)
        else null
    } catch (_: Exception) {
        null
    }
}
