package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

/**
 * Throwable carrying a payment error message.
 */
class PayException(message: String) : Throwable(message)
