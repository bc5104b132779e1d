package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * An error carrying something that should be reported to the user in a display message.
 *
 * In some cases this may be accompanied by a [MessageButton].
 */
class ZiplineMessage internal constructor(
    override val message: String,
    val button: MessageButton? = null,
) : Throwable(message)
