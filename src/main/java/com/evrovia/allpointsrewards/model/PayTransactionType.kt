/*
 * Payment modes, each holding display text taken from a string resource.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.getStringFormatted
import com.evrovia.eaglerewards.R

enum class PayTransactionType(val text: String) {
    // Pay at the pump
    PUMP(getStringFormatted(R.string.pay_at_pump)),

    // Pay in the store
    STORE(getStringFormatted(R.string.pay_in_store));

    companion object {
        /**
         * Matches the exact, case-sensitive constant name; null or unknown input returns null.
         */
        fun byType(type: String?) = values().firstOrNull { it.name == type }
    }
}
