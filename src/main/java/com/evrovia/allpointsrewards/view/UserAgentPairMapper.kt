/*
 * Splits a matched user-agent token at its first slash into a lowercased name and the lowercased
 * remainder, e.g. Chrome/x becomes chrome and x.
 */
package com.evrovia.allpointsrewards.view

import kotlin.text.MatchResult

object UserAgentPairMapper : (MatchResult) -> Pair<String, String> {
    override fun invoke(x: MatchResult): Pair<String, String> {
        val separatorIndex = x.value.indexOf('/')

        val start = x.value.substring(0, separatorIndex).lowercase()

        val end = x.value.substring(separatorIndex + 1, x.value.length).lowercase()

        return start to end
    }
}
