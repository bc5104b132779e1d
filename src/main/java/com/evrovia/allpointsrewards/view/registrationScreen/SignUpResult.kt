/*
 * Outcomes of the profile screen; RegisterFragment proceeds only on SignedUp.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

enum class SignUpResult {
    Canceled,
    SignedUp
}
