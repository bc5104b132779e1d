/*
 * setFeatureToggle stores these codes per feature; Default (2) also stands for a missing or
 * unknown value.
 */
package com.evrovia.allpointsrewards.core.config

enum class ToggleState(val code: Int) {
    On(1),
    Off(0),
    Default(2)
}
