/*
 * Maps the JSON string SimpleGreeting to that form; any other value, or a non-primitive that
 * throws, gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object SalutationFormJsonReader : (JsonElement) -> Dashboard.Salutation.Form?
{
    override fun invoke(jsonElement : JsonElement) = try
    {
        if(jsonElement.stringOrNull() == "SimpleGreeting") Dashboard.Salutation.Form.SimpleGreeting
        else null
    }
    catch(e : Exception) { null }
}
