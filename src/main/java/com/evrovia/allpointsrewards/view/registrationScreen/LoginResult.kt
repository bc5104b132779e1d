/*
 * Outcomes of the login screen, matched by RegisterFragment's login handler.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

enum class LoginResult {
    Canceled,
    LoggedIn
}
