/*
 * Stores one in-app notification both as a Gson-parsed server record and as a Room row in
 * notifications_table, keyed by inAppNotificationId in the backendId column. Most fields map to
 * explicit snake_case columns, while action, count and service keep their property names.
 * DIFF_CALLBACK lets a list adapter decide which notifications changed between two versions of a
 * list.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Entity class for InAppNotification */
@Entity(tableName = "notifications_table")
data class InAppNotification(

        @SerializedName("Action") var action: String?,

        @SerializedName("ColorCode") @ColumnInfo(name = "color_code") var colorCode: String?,

        @SerializedName("Count") var count: String?,

        @SerializedName("EntityId") @ColumnInfo(name = "notification_id") var entityId: String?,

        @SerializedName("HeaderText") @ColumnInfo(name = "header_text") var headerText: String?,

        @SerializedName("ImageIconUrl") @ColumnInfo(name = "image_icon_url") var imageIconUrl: String?,

        @SerializedName("InAppNotificationId") @PrimaryKey @ColumnInfo(name = "backendId") var inAppNotificationId: String,

        @SerializedName("InfoText") @ColumnInfo(name = "info_text") var infoText: String?,

        @SerializedName("RewardInfoId") @ColumnInfo(name = "reward_info_id") var rewardInfoId: String?,

        @SerializedName("NotificationType") @ColumnInfo(name = "notification_type") var notificationType: String?,

        @SerializedName("Service") var service: String?

) {
    companion object {
        /**
         * Identity uses only the id, so a notification whose other fields change is reported as an
         * update of the same item rather than a removal and insertion. The contents check then
         * relies on data-class equality over all eleven constructor properties.
         */
        val DIFF_CALLBACK: ItemCallback<InAppNotification> = object : ItemCallback<InAppNotification>() {
            /**
             * Two notifications are the same item when their ids match.
             */
            override fun areItemsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                return oldItem.inAppNotificationId == newItem.inAppNotificationId
            }

            /**
             * Two notifications have the same contents when the whole entities are equal.
             */
            override fun areContentsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                return oldItem == newItem
            }
        }
    }
}
