/*
 * Adds a search action that opens PlacesSearchActivity and passes the chosen title and reference
 * to the host's callback. The request code returned by launch is kept in
 * searchToolbarMixin.selectedIndex while a search is open. onSearchResult clears that code once
 * the matching result arrives.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.eaglerewards.R

private val RewardPreviewHost.activity: Activity get() = searchToolbarMixin.activity
private val RewardPreviewHost.callback: (String, String) -> Unit get() = searchToolbarMixin.callback
private var RewardPreviewHost.pendingRequestCode: Int?
    get() = searchToolbarMixin.selectedIndex
    set(value) { searchToolbarMixin.selectedIndex = value }

fun RewardPreviewHost.inflateSearchMenu(menu: Menu) {
    activity.menuInflater.inflate(R.menu.search_menu, menu)
}

fun RewardPreviewHost.onSearchItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
        R.id.action_search -> {
            // A stored request code means a search is already open, so a second tap does not
            // launch another.
            if (pendingRequestCode == null) {
                pendingRequestCode = PlacesSearchActivity.launch(activity)
            }
            true
        }
        else -> false
    }
}

fun RewardPreviewHost.onSearchResult(requestCode: Int, resultCode: Int, data: Intent?) {
    pendingRequestCode?.let { pendingRequestCode ->
        if (requestCode == pendingRequestCode) {
            // A cancelled or failed result skips the callback but still clears the pending code
            // below.
            if (resultCode == Activity.RESULT_OK) {
                callback(data!!.stringExtra("title")!!,
                        data.stringExtra("reference")!!)
            }

            // Clearing here, for any result code, allows the next tap to launch a new search.
            this.pendingRequestCode = null
        }
    }
}
