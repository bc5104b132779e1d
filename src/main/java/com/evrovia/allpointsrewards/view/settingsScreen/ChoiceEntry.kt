/*
 * One option of a single-choice setting, pairing an index with its label. Equality and hashing
 * both use the index and the text, so two entries with equal fields compare equal and hash alike.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class ChoiceEntry(val index: Int, val text: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChoiceEntry) return false
        if (index != other.index) return false
        if (text != other.text) return false
        return true
    }

    override fun hashCode(): Int {
        return index * 31 + text.hashCode()
    }

    override fun toString(): String {
        return "Entry(position=$index, text=$text)"
    }
}
