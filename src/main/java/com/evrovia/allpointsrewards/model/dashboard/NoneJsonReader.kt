/*
 * Maps a Gson object whose "tag" reads as "None" to the None deep link; any other tag, or any
 * exception such as a non-object element, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object NoneJsonReader : Function1<JsonElement, DeepLink.None?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.None? = try {
    when(jsonElement.asJsonObject.get("tag").stringOrNull()) {
      "None" -> DeepLink.None
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
