/*
 * Maps a Gson object whose "tag" reads as "Profile" to the Profile deep link; any other tag, or
 * any exception such as a non-object element, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object ProfileJsonReader : Function1<JsonElement, DeepLink.Profile?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.Profile? = try {
    when(jsonElement.asJsonObject.get("tag").stringOrNull()) {
      "Profile" -> DeepLink.Profile
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
