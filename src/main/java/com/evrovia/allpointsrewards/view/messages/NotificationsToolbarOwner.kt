package com.evrovia.allpointsrewards.view.messages

/**
 * Lets an activity hold the menu state used by the notifications toolbar helpers.
 */
interface NotificationsToolbarOwner {

    val notificationsMixin: MessagesMenuState

}
