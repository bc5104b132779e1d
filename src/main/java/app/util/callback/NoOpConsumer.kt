package app.util.callback

import k.c.h0.h_2

/** A [h_2] which does nothing. */
object NoOpConsumer : h_2<Any?, Unit> {
    override fun apply(t: Any?) {}
}
