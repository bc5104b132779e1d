/*
 * Selects between signing up and editing; the constants carry no data.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

enum class RegisterMode {
    SignUp,
    Edit
}
