package app.maybe

fun <A> Maybe<A>.valueOrNull(): A? {
    return if (this is Maybe.Just) {
        this.value
    } else {
        null
    }
}

fun <A : Any> A.just(): Maybe<A> {
    return Maybe.just(this)
}

fun <A : Any> A?.toMaybe(): Maybe<A> {
    // Null becomes NoneMaybe, so a Just never holds null.
    return if (this == null) NoneMaybe else this.just()
}

/** Passes the value on to f; none stays none. */
fun <A, B> Maybe<A>.bind(f: (A) -> Maybe<B>): Maybe<B> {
    return if (this is Maybe.Just) f(this.value) else NoneMaybe
}
