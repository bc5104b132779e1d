package app.json.readers

import com.google.gson.JsonElement

// Returns the result of the first reader that yields a non-null value
fun <A> firstNonNull(vararg jsonReaders: (JsonElement) -> A?): (JsonElement) -> A? {
    // Later readers are not called once one yields a value; all null readers give null.
    return { jsonElement ->
        jsonReaders.fold(null as A?) { acc, reader -> acc ?: reader(jsonElement) }
    }
}
