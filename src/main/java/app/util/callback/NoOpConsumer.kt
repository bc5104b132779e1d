package app.util.callback

import io.reactivex.functions.Function

/** A [Function] which does nothing. */
object NoOpConsumer : Function<Any?, Unit> {
    override fun apply(t: Any) {}
}
