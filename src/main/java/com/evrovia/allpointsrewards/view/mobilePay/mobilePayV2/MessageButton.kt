/*
 * Pairs a button label with an optional click action.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class MessageButton(val title :  String, val  onClick : (() -> Unit)? = null)
