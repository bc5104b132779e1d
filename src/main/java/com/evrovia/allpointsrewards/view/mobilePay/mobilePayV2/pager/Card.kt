package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcelable

/**
 * A page of the mobile pay pager: every card has a title, some an image URL.
 */
abstract class Card(val title: String, val image: String? = null) : Parcelable
