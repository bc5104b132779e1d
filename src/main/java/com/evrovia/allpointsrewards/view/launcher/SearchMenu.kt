package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.view.getIntentString
import com.evrovia.eaglerewards.R

private val RewardPreviewHost.activity: Activity get() = callbackHolder.activity
private val RewardPreviewHost.callback: (String, String) -> Unit get() = callbackHolder.callback
private var RewardPreviewHost.pendingRequestCode: Int?
    get() = callbackHolder.requestCode
    set(value) { callbackHolder.requestCode = value }

fun RewardPreviewHost.inflateSearchMenu(menu: Menu) {
    activity.menuInflater.inflate(R.menu.search_menu, menu)
}

fun RewardPreviewHost.onSearchItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
        R.id.action_search -> {
            // Only one search runs at a time. A tap while a request is still pending is consumed
            // without launching another.
            if (pendingRequestCode == null) {
                pendingRequestCode = PlacesSearchActivity.search(activity)
            }
            true
        }
        else -> false
    }
}

/**
 * Ignores results with another request code, and any result that arrives when no search is
 * pending.
 */
fun RewardPreviewHost.onSearchResult(requestCode: Int, resultCode: Int, data: Intent?) {
    pendingRequestCode?.let { pendingRequestCode ->
        if (requestCode == pendingRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK needs data with both "title" and "reference" extras, or this throws.
                callback(data!!.getIntentString("title")!!,
                        data.getIntentString("reference")!!)
            }

            // Cleared after OK and cancel alike, so the next tap can start a new search.
            this.pendingRequestCode = null
        }
    }
}
