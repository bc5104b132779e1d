/*
 * Reads a Gson object tagged "Place" into a Place deep link carrying its "id"; another tag, a
 * non-object element, or a null-reading id yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object PlaceJsonReader : Function1<JsonElement, DeepLink.Place?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.Place? = try {
    val obj = jsonElement.asJsonObject
    when(obj["tag"].stringOrNull()) {
      "Place" -> DeepLink.Place(id = obj["id"].stringOrNull()!!)
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
