package com.evrovia.allpointsrewards.view.messages

/**
 * Marks delete failures that should show the generic error snackbar.
 */
class NotificationsException : Exception()
