/*
 * Row model for styled text whose links the adapter makes tappable.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class AnnotatedTextItem(val text: CharSequence) : SettingsRow()
