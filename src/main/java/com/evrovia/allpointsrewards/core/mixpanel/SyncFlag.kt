/*
 * Holds one process-wide mutable on/off flag that starts off.
 */
package com.evrovia.allpointsrewards.core.mixpanel

object SyncFlag {
    var enabled: Boolean = false
}
