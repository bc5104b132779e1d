/*
 * Ties each POS constant to an integer code.
 */
package com.evrovia.allpointsrewards.model

enum class Pos(val value: Int) {
    RLM(5),
    MRD(6),
    COMMANDER(2)
    ;

    companion object {
        /**
         * Unmatched codes, such as 3, give null.
         */
        fun byType(value: Int) = values().find { it.value == value }
    }
}
