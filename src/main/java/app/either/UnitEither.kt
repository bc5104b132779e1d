/*
 * A single Right holding Unit, created once and shared by every user of unit.
 */
package app.either

val unit: Either<Nothing, Unit> = Either.right(Unit)
