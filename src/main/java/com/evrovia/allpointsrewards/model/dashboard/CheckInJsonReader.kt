/*
 * Maps a Gson object whose "tag" reads as "CheckIn" to the CheckIn deep link; any other tag, or
 * any exception such as a non-object element, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object CheckInJsonReader : Function1<JsonElement, DeepLink.CheckIn?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.CheckIn? = try {
    when(jsonElement.asJsonObject.get("tag").stringOrNull()) {
      "CheckIn" -> DeepLink.CheckIn
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
