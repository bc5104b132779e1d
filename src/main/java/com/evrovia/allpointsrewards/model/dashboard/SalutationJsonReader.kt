/*
 * Turns a JSON object whose tag is Salutation into a Salutation, using its string id and the
 * form's JSON reader; missing or malformed fields throw and yield null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object SalutationJsonReader : (JsonElement) -> Dashboard.Salutation?
{
    override fun invoke(jsonElement : JsonElement) = try
    {
        jsonElement.asJsonObject.let { map ->
            val tag = map.get("tag")
            if(tag.stringOrNull() == "Salutation") Dashboard.Salutation(map.get("id").stringOrNull()!!, Dashboard.Salutation.Form.jsonReader.invoke(map.get("form"))!!) else null
        }
    }
    catch(e : Exception) { null }
}
