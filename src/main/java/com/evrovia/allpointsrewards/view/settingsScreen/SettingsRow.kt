/*
 * Base type for the settings row models the adapter switches on.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

open class SettingsRow
