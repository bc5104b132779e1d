/*
 * Reformats text to a mask where # marks a slot for a character accepted by validChar and any
 * other character is a literal separator. Deleting a separator also removes the slot before it.
 * isUpdating stops the watcher reacting to its own edits.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.text.Editable

open class MaskTextWatcher(private val mask: String, private val validChar: (Char) -> Boolean) : TextWatcherAdapter() {
    private var isUpdating = false
    private var pendingDelete = false
    private var deleteIndex = 0

    override fun afterTextChanged(s: Editable?) {
        if (isUpdating || s == null) return;

        isUpdating = true

        if (pendingDelete) {
            s.delete(deleteIndex, deleteIndex + 1)
            pendingDelete = false
        }

        // Reconstitute text
        (s.length - 1 downTo 0).forEach { i -> if (!validChar(s[i])) s.delete(i, i + 1) }
        // With mask "##/##" and digits only, "123" becomes "12/3". A separator is inserted only
        // below the current length, so "12" gets no trailing slash.
        mask.asSequence().zip(generateSequence(0) { i -> i + 1 })
            .filter { it.first != '#' }
            .forEach { (maskChar, i) -> if (i < s.length) s.insert(i, maskChar.toString()) }
        if (s.length > mask.length) s.replace(mask.length,s.length, "")

        isUpdating = false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (isUpdating || s == null) return;

        // Get output ready for deletion of mask character
        if (count == 1 && after == 0 && mask[start] == s[start]) {
            // Deleting "/" from "12/34" marks index 1, so the result is "13/4".
            val index = (start - 1 downTo 0).firstOrNull { mask[it] == '#' } ?: return
            deleteIndex = index
            pendingDelete = true
        }
    }
}
