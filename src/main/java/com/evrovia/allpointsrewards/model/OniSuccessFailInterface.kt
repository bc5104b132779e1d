package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.nullIfBlank
import io.reactivex.Single

/**
 * Success flag and error messages carried by a response.
 */
interface OniSuccessFailInterface {
    val success: String?
    val message: String?
    val errorMessage: String?
}

/**
 * Maps a response implementing [OniSuccessFailInterface] to a [Single] that fails with a [DialogException]
 * when the response reports success as false.
 */
fun <T : OniSuccessFailInterface> T.getOniErrorSingle(): Single<T> {
    // Only a case-insensitive "true" is true, so null leaves success alone while any other text,
    // blank included, counts as false and fails.
    return if (success?.toBoolean() == false) {
        // A blank message falls through to errorMessage, then to a fixed text, so the exception
        // always has a message.
        Single.error(DialogException(message?.nullIfBlank() ?: errorMessage ?: "Oni Error"))
    } else {
        Single.just(this)
    }
}
