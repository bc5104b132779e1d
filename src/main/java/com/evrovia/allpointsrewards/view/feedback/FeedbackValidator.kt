/*
 * Checks feedback text against a single pattern of allowed characters.
 */
package com.evrovia.allpointsrewards.view.feedback

import java.util.regex.Pattern

class FeedbackValidator {
    private val pattern: Pattern = Pattern.compile("^[a-zA-Z0-9.,;!?'\":@#$%^&*()-_+=\\s]*$")

    /**
     * Null is invalid; an empty string matches because of the *, while emoji or accented letters
     * fail.
     */
    fun isValidFeedback(comment: String?): Boolean {
        return if (comment == null)
            false
        else
            pattern.matcher(comment).matches()
    }

    companion object ValidatorFactory {}
}
