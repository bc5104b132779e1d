package app.either

/**
 * Left and Right can be built only through the factories, since their constructors are private.
 */
sealed class Either<out A, out B> {
    companion object EitherFactory {
        fun <A> left(o: A): Either<A, Nothing> = Left.left(o)
        fun <B> right(o: B): Either<Nothing, B> = Right.right(o)
    }

    data class Right<out B> private constructor(val value: B) : Either<Nothing, B>() {
        companion object RightFactory {
            fun <B> right(o: B): Either<Nothing, B> = Right(o)
        }
    }
    data class Left<out A> private constructor(val value: A) : Either<A, Nothing>() {
        companion object LeftFactory {
            fun <A> left(o: A): Either<A, Nothing> = Left(o)
        }
    }
}

/** Maps the Right value; a Left passes through. */
fun <A, B, C> Either<A, B>.mapRight(f: (B) -> C): Either<A, C> =
    when (this) {
        is Either.Left -> this
        is Either.Right -> Either.right(f(value))
    }

/** Runs f on the Right value and returns its result; a Left passes through and f is skipped. */
fun <A, B, C> Either<A, B>.binding(f: (B) -> Either<A, C>): Either<A, C> =
    when (this) {
        is Either.Left -> this
        is Either.Right -> f(value)
    }

/** A Right holding Unit, where a chain of steps starts and where a step that yields nothing ends. */
fun unitEither(): Either<Nothing, Unit> = Either.right(Unit)
