/*
 * Describes one tab: its title, a fragment factory, and a callback for when it is viewed.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.fragment.app.Fragment

class TabItem(
        val title: String,
        val factory: () -> Fragment,
        val onViewed: () -> Unit
)
