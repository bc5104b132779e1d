/*
 * Maps a Gson object whose "tag" reads as "MobilePay" to the MobilePay deep link; any other tag,
 * or any exception such as a non-object element, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink

internal object MobilePayJsonReader : Function1<JsonElement, DeepLink.MobilePay?> {
  override fun invoke(jsonElement: JsonElement): DeepLink.MobilePay? = try {
    when(jsonElement.asJsonObject.get("tag").stringOrNull()) {
      "MobilePay" -> DeepLink.MobilePay
      else -> null
    }
  } catch(e: Exception) {
    null
  }
}
