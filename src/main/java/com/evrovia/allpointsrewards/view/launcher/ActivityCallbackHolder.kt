/*
 * Pairs an activity and a two-string callback with a mutable selected index.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity

class ActivityCallbackHolder(
    val activity: Activity,
    val callback: (String, String) -> Unit
) {

    var selectedIndex: Int? = null

}
