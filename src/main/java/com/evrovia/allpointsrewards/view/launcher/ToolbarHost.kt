/*
 * Requires implementers to expose a ToolbarHolder through the toolbarMixin property.
 */
package com.evrovia.allpointsrewards.view.launcher

interface ToolbarHost {
    val toolbarMixin: ToolbarHolder

}
