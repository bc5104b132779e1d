/*
 * View-and-string callback whose body is empty, so invoking it has no effect.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.view.View

internal object NoOpThirdHandler : (View, String) -> Unit {
    override fun invoke(first: View, second: String) {}
}
