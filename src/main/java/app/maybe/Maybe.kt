/*
 * An optional value: Just holds the value, and the empty case is NoneMaybe. Both factories accept
 * only non-null types.
 */
package app.maybe

sealed class Maybe<out T> {
    companion object MaybeFactory {
        fun <A : Any> just(value: A): Maybe<A> = Just.just(value)
        fun none(): Maybe<Nothing> = NoneMaybe
    }

    data class Just<out T> private constructor(val value: T) : Maybe<T>() {
        companion object JustFactory {
            fun <A : Any> just(value: A): Maybe<A> = Just(value)
        }
    }
}
