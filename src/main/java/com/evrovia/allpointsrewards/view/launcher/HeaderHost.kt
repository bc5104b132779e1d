/*
 * Requires implementers to expose a NavigationDrawerHolder named navigationMixin.
 */
package com.evrovia.allpointsrewards.view.launcher

interface HeaderHost {

    val navigationMixin: NavigationDrawerHolder

}
