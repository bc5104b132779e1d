/*
 * Predicate keeping user-agent name/version pairs whose name is exactly chrome.
 */
package com.evrovia.allpointsrewards.view

object ChromeUserAgentFilter : (Pair<String, String>) -> Boolean {
    override fun invoke(dstr: Pair<String, String>): Boolean =
        dstr.first == "chrome"
}
