/*
 * Ordinals serve as activity result codes, so constant order matters.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

enum class RegisterResult {
    Canceled,
    Registered,
    Skipped
}
