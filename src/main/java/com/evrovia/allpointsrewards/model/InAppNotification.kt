package com.evrovia.allpointsrewards.model

import androidx.recyclerview.widget.h_2.d as ItemCallback

/** Entity class for InAppNotification */
data class InAppNotification(

        var Action: String?,

        var ColorCode: String?,

        var Count: String?,

        var EntityId: String?,

        var HeaderText: String?,

        var ImageIconUrl: String?,

        var InAppNotificationId: String,

        var InfoText: String?,

        var RewardInfoId: String?,

        var NotificationType: String?,

        var Service: String?

) {
    companion object {
        val DIFF_CALLBACK: ItemCallback<InAppNotification> = object : ItemCallback<InAppNotification>() {
            /**
             * Two notifications are the same item when their ids match.
             */
            override fun areItemsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                // InAppNotificationId is non-null, so two items never match on a shared null id.
                return oldItem.InAppNotificationId == newItem.InAppNotificationId
            }

            /**
             * Two notifications have the same contents when the whole entities are equal.
             */
            override fun areContentsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                // Data-class equality compares all eleven properties. Because they are var,
                // changing an item in place that both lists share makes old and new equal, so no
                // content change is reported.
                return oldItem == newItem
            }
        }
    }
}
