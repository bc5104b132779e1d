/*
 * An edit field that, when the back key is released before the input method sees it, runs the
 * optional onKeyPreIme callback and hides the soft keyboard, leaving the event unconsumed.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class PlaceSearchEditText : AppCompatEditText {
    /**
     * The input method service is looked up once, when the view is built.
     */
    private val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var onKeyPreIme: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        return when {
            // Only ACTION_UP matches, so one press runs the callback once rather than on both down
            // and up.
            event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK -> {
                onKeyPreIme?.invoke()
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                // Returning false lets normal back handling continue after the keyboard is hidden.
                false
            }

            else -> super.onKeyPreIme(keyCode, event)
        }
    }
}
