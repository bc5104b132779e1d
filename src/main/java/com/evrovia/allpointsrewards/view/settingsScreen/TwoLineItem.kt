package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

/**
 * A title with a line of text under it; a null onClick does nothing.
 */
class TwoLineItem(val title: String, val text: String, val onClick: ((View) -> Unit)? = null) : SettingsRow()
