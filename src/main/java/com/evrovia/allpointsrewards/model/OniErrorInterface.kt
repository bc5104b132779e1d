package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.mixins.DialogException
import io.reactivex.Single

/**
 * Error fields carried by a response.
 */
interface OniErrorInterface {
    val errorCode: String?
    val errorMessage: String?
}

/**
 * Maps a response implementing [OniErrorInterface] to a [Single] that fails with a [DialogException]
 * when the response reports an error code other than "False" or a non-blank error message.
 */
fun <T : OniErrorInterface> T.getOniErrorSingle(): Single<T> {
    // Any error code other than null or "False" fails, even with a blank message; a non-blank
    // message fails even when the code is "False".
    return if ((errorCode != null && errorCode != "False") || !errorMessage.isNullOrBlank()) {
        // The message and code are passed as received and may be null.
        Single.error(DialogException(errorMessage, errorCode))
    } else {
        Single.just(this)
    }
}

/**
 * Same as getOniErrorSingle, for the API 2 responses.
 */
fun <T : OniErrorInterface> T.getOniErrorSingleForApi2(): Single<T> {
    // Same rule as above.
    return if ((errorCode != null && errorCode != "False") || !errorMessage.isNullOrBlank()) {
        Single.error(DialogException(errorMessage, errorCode))
    } else {
        Single.just(this)
    }
}
