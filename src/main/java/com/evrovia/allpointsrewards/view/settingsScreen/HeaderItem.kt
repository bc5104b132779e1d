/*
 * Row model for a section title, which the adapter shows upper-cased.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class HeaderItem(val text: String) : SettingsRow()
