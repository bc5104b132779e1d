package com.evrovia.allpointsrewards.view

import kotlin.text.MatchResult

object UserAgentPairMapper : (MatchResult) -> Pair<String, String> {
    override fun invoke(x: MatchResult): Pair<String, String> {
        val separatorIndex = x.value.indexOf('/')

        val start = x.value.substring(0, separatorIndex).toLowerCase()

        val end = x.value.substring(separatorIndex + 1, x.value.length).toLowerCase()

        return start to end
    }
}
