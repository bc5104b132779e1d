/*
 * Result of a connectivity wait: Cancel gives Disconnected, otherwise Connected.
 */
package com.evrovia.allpointsrewards.view.mixins

sealed class ConnectivityState {
    object Disconnected : ConnectivityState()
    object Connected : ConnectivityState()
}
