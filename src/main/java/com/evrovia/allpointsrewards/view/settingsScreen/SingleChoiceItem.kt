/*
 * Row model; selectedIndex must match an entry's index, and the adapter rewrites it on OK.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class SingleChoiceItem(val title: String, var selectedIndex: Int, val entries: List<ChoiceEntry>, val onSelect: ((View, ChoiceEntry) -> Unit)?) : SettingsRow()
