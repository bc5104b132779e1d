/*
 * Two-value registration state for a card: unregistered or registered.
 */
package com.evrovia.allpointsrewards.view.cardManagement

enum class CardRegistrationState {
    Unregistered,
    Registered
}
