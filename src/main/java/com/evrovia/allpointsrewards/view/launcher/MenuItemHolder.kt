/*
 * Holds the nullable MenuItem that onCreateRewardIdMenu stores and visibility updates read.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.MenuItem

class MenuItemHolder {

    var menuItem: MenuItem? = null

}
