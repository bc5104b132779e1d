package com.evrovia.allpointsrewards.view.messages

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.eaglerewards.R
import java.util.Locale

/**
 * Binds one notification row; positions are read at click time so callbacks see the current
 * adapter position.
 */
class NotificationViewHolder(
        private val activity: FragmentActivity,
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Call when a row is recycled so a stale row cannot fire callbacks for an old position.
     */
    fun clearListeners() = with(itemView) {
        setOnClickListener(null)
        findViewById<View>(R.id.delete)
            .setOnClickListener(null)
    }

    fun bind(
            item: InAppNotification,
            onTap: (position: Int) -> Unit,
            onDelete: (position: Int) -> Unit
    ) = with(itemView) {
        val notificationRL: RelativeLayout = findViewById(R.id.notification)
        val notificationTitle: TextView = findViewById(R.id.notificationTitleTV)
        val notificationDescription: TextView = findViewById(R.id.notificationDescriptionTV)

            notificationTitle.text = item.headerText
            notificationDescription.text = item.infoText

            val deleteButton: View = findViewById(R.id.delete)
            val notificationIV: ImageView = findViewById(R.id.notificationIV)

            // Type match ignores case; an unknown or null type loads nothing, so a recycled row
            // may keep the previous icon.
            when (item.notificationType?.lowercase(Locale.getDefault())) {
                "NewConsumer".lowercase(Locale.getDefault()), "BirthDay".lowercase(Locale.getDefault()),
                "CustomAlert".lowercase(Locale.getDefault()), "ReduceBatteryConsumption".lowercase(Locale.getDefault()),
                "AgeRestriction".lowercase(Locale.getDefault()), "CustomNotification".lowercase(Locale.getDefault()) ->
                    GlideLoader.with(activity).load(R.drawable.icn_notification_profile).into(notificationIV)

                "RewardEarned".lowercase(Locale.getDefault()), "NewReward".lowercase(Locale.getDefault()) ->
                    GlideLoader.with(activity).load(R.drawable.icn_notification_reward).into(notificationIV)

                "NewDeal".lowercase(Locale.getDefault()), "LocationBased".lowercase(Locale.getDefault()) ->
                    GlideLoader.with(activity).load(R.drawable.icn_notification_deal).into(notificationIV)

                "NewProduct".lowercase(Locale.getDefault()) ->
                    GlideLoader.with(activity).load(R.drawable.icn_notification_product).into(notificationIV)
            }


            deleteButton.setOnClickListener { itemView ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onDelete(adapterPosition)
                }
            }

            // The "No_Link" check is exact and case-sensitive; such rows take no taps, but a
            // listener from a recycled row is not removed here.
            if (item.action == "No_Link") {
                notificationRL.isClickable = false
                notificationRL.isFocusable = false
            } else {
                notificationRL.isClickable = true
                notificationRL.isFocusable = true

                notificationRL.setOnClickListener { v ->
                    onTap(adapterPosition)
                }
            }

        notificationRL
    }
}
