package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

/**
 * The user is farther from the store than the allowed range; carries the message to show.
 */
class StoreOutOfRangeException(message: String) : Exception(message)
