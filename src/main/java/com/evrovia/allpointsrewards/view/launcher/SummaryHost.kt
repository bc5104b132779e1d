/*
 * Requires implementers to expose a ShareToolbarMixin named shareToolbarMixin.
 */
package com.evrovia.allpointsrewards.view.launcher

interface SummaryHost {

    val shareToolbarMixin: ShareToolbarMixin

}
