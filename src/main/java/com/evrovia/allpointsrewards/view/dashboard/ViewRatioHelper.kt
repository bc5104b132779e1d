/*
 * Makes a view's height follow its width by setting a dimension ratio on it through its parent
 * ConstraintLayout.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * One ConstraintSet is shared by every call. clone overwrites its contents each time before the
 * ratio is applied.
 */
private val constraintSet = ConstraintSet()

fun setViewRatio(view: View, wRatio: Int, hRatio: Int) {
    applyRatio(view, wRatio, hRatio)
}

private fun applyRatio(view: View, wRatio: Int, hRatio: Int) {
    (view.parent as ConstraintLayout).apply {
        constraintSet.clone(this)
        // The "H," prefix makes height the side derived from the ratio. For example, 16 and 9 give
        // "H,16:9". The parent cast throws if the view's parent is not a ConstraintLayout.
        constraintSet.setDimensionRatio(view.id, "H,$wRatio:$hRatio")
        constraintSet.applyTo(this)
    }
}
