/*
 * Reads a Gson object tagged "CatalogReward" into a deep link with its "id"; another tag, a
 * non-object element, or an id for which stringOrNull gives null yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object CatalogRewardJsonReader : Function1<JsonElement, DeepLink.CatalogReward?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.CatalogReward? = try {
    val obj = jsonElement.asJsonObject
    when(obj["tag"].stringOrNull()) {
      "CatalogReward" -> DeepLink.CatalogReward(id = obj["id"].stringOrNull()!!)
      else -> null
    }
  } catch(e: Exception) {
    // The NullPointerException from !! on a null id also lands here.
    null
  }
}
