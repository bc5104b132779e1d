/*
 * Row model with no data, drawn with the divider_item layout.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class DividerItem : SettingsRow()
