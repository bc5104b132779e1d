/*
 * Requires implementers to expose a MapMenuHolder named claimSection.
 */
package com.evrovia.allpointsrewards.view.launcher

interface ClaimSectionHost {

    val claimSection: MapMenuHolder

}
