/*
 * Row model whose checked flag the adapter rewrites whenever the switch flips.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class ToggleItem(val title: String, val text: String, var checked: Boolean, val onToggle: ((View, Boolean) -> Unit)?) : SettingsRow()
