/*
 * Runs the given block at once on the calling thread and returns its result.
 */
package com.evrovia.allpointsrewards.model.v2Service

fun<R> runBlock(block: () -> R) : R {
    return block()
}
