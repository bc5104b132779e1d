/*
 * Defines a Throwable carrying a message and an optional reason that defaults to null.
 */
package com.evrovia.allpointsrewards.view.mixins

class DialogException(
        message: String?,
        val reason: String? = null
) : Throwable(message)
