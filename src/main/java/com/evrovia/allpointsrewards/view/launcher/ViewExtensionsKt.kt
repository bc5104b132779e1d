package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * Helpers that set a view's text and hide the view when the text is blank.
 */
fun View.setViewVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun TextView.setTextOrHide(text: CharSequence?) {
    setText(text)
    // Text made only of spaces is still set but the view is hidden.
    setViewVisible(!text.isNullOrBlank())
}

fun Button.setButtonTextOrHide(text: CharSequence?) {
    setText(text)
    setViewVisible(!text.isNullOrBlank())
}
