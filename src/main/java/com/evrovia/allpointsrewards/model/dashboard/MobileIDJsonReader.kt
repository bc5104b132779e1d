/*
 * Maps a Gson object whose "tag" reads as "MobileID" to the MobileID deep link; any other tag, or
 * any exception such as a non-object element, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object MobileIDJsonReader : Function1<JsonElement, DeepLink.MobileID?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.MobileID? = try {
    when(jsonElement.asJsonObject.get("tag").stringOrNull()) {
      "MobileID" -> DeepLink.MobileID
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
