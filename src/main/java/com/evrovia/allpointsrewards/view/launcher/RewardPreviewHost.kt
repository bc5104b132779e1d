/*
 * Requires implementers to expose an ActivityCallbackHolder named searchToolbarMixin.
 */
package com.evrovia.allpointsrewards.view.launcher

interface RewardPreviewHost {

    val searchToolbarMixin: ActivityCallbackHolder

}
