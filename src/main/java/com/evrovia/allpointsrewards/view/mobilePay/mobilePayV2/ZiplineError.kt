package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * An error the Zipline service reported, carrying its message for the error dialog.
 */
class ZiplineError(message: String?) : Throwable(message)
