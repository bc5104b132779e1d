/*
 * A Throwable that carries only a message and extends Throwable directly.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class PayException2(message: String) : Throwable(message)
