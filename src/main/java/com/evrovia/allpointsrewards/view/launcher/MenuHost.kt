/*
 * Requires the MenuItemHolder that the reward ID menu functions read and write.
 */
package com.evrovia.allpointsrewards.view.launcher

interface MenuHost {

    val rewardIdToolbarMixin: MenuItemHolder

}
