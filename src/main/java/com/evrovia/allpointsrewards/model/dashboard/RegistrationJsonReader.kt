/*
 * Turns a JSON object tagged "Registration" into a Dashboard.Registration using its "id"; any
 * other input yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RegistrationJsonReader : (JsonElement) -> Dashboard.Registration? {

    override fun invoke(jsonElement: JsonElement): Dashboard.Registration? {

        val result =
            try {
                val obj = jsonElement.asJsonObject
                val tag = obj["tag"].stringOrNull()

                // When the id is null, !! throws and the catch returns null.
                if (tag == "Registration") Dashboard.Registration(obj["id"].stringOrNull()!!) else null
            }
            catch (e: Exception) {
                null
            }

        return result
    }
}
