/*
 * Reads a Gson object tagged "Deal" into a Deal deep link carrying its "id"; another tag, a
 * non-object element, or a null-reading id yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object DealJsonReader : Function1<JsonElement, DeepLink.Deal?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.Deal? = try {
    val obj = jsonElement.asJsonObject
    when(obj["tag"].stringOrNull()) {
      "Deal" -> DeepLink.Deal(id = obj["id"].stringOrNull()!!)
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
