// Stand-in for Firebase Analytics (not served by a registry): records the events it is given.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Every logged event, in order, so a run can read them. */
    val events = mutableListOf<Pair<String, Bundle?>>()
    var userId: String? = null
        private set
    val userProperties = mutableMapOf<String, String?>()

    /**
     * Only appends to events, while Firebase Analytics queues each event for upload.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    object Event {
        const val APP_OPEN = "app_open"
        const val SELECT_CONTENT = "select_content"
        const val VIEW_ITEM = "view_item"
        const val VIEW_ITEM_LIST = "view_item_list"
        const val SHARE = "share"
        const val LOGIN = "login"
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val ITEM_CATEGORY = "item_category"
        const val CONTENT_TYPE = "content_type"
        const val LOCATION = "location"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /**
         * This lazy singleton isn't synchronized, unlike Firebase's.
         */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: FirebaseAnalytics().also { instance = it }
    }
}
