/*
 * Shows paged InAppNotification rows in a RecyclerView and diffs them with
 * InAppNotification.DIFF_CALLBACK. Each holder inflates the notification item layout. On binding,
 * the holder gets tap and delete callbacks that take an adapter position and pass the item found
 * there to the listeners the caller supplied.
 */
package com.evrovia.allpointsrewards.view.messages

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.paging.PagedListAdapter
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.view.inflate
import com.evrovia.eaglerewards.R

class NotificationsAdapter(
    private val activity: FragmentActivity,
    private val tapListener: (InAppNotification) -> Unit,
    private val deleteListener: (InAppNotification) -> Unit
) : PagedListAdapter<InAppNotification, NotificationViewHolder>(InAppNotification.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(
            activity,
            parent.inflate(R.layout.home_notification_item_new)
        )

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // The item is looked up only when a callback fires, so it is whatever item sits at that
        // position at that moment. If that position has no loaded item, getItem gives null and the
        // listener is skipped.
        val tapAdapterPositionListener: (Int) -> Unit = { getItem(it)?.let(tapListener) }
        val deleteAdapterPositionListener: (Int) -> Unit = {
            getItem(it)?.let(deleteListener)
        }

        // A null item is a paging placeholder, so holder.clearListeners is called instead of bind.
        getItem(position)?.let {
            holder.bind(it, tapAdapterPositionListener, deleteAdapterPositionListener)
        } ?: holder.clearListeners()
    }
}
