/*
 * Lets the connectivity extension functions reach a host's shared mixin state.
 */
package com.evrovia.allpointsrewards.view.mixins

interface ConnectivityHost {

    val connectivityMixin: ConnectivityMixin
}
