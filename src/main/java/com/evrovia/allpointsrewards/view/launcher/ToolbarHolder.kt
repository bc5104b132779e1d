package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evrovia.eaglerewards.R

/**
 * Holds a screen's toolbar (R.id.toolbar); it is looked up on first use, after setContentView.
 */
class ToolbarHolder(
    val activity: AppCompatActivity
) {
    /**
     * The lookup runs once and its result is kept, so the first read must come after
     * setContentView.
     */
    val toolbar: Toolbar by lazy { activity.findViewById<Toolbar>(R.id.toolbar) }
}

/** The screen's toolbar. */
val ToolbarHost.toolbar: Toolbar
    get() = toolbarMixin.toolbar

/**
 * Makes the toolbar the support action bar, with the up button shown, then applies [setup] to it.
 */
fun ToolbarHost.onCreateToolbarMixin(setup: ActionBar.() -> Unit = {}) {
    // setSupportActionBar has to come first, so that supportActionBar below refers to this
    // toolbar.
    toolbarMixin.activity.setSupportActionBar(toolbar)
    toolbarMixin.activity.supportActionBar?.apply {
        setDisplayHomeAsUpEnabled(true)
        // setup runs after the up button is enabled, so it can override that setting.
        setup()
    }
}
