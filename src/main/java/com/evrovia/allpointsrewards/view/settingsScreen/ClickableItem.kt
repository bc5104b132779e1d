/*
 * Row model for a one-line item; a null onClick makes taps do nothing.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class ClickableItem(val title: String, val onClick: ((View) -> Unit)? = null) : SettingsRow()
