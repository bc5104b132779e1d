/*
 * The single empty Maybe, which prints as None and is obtained through Maybe.none().
 */
package app.maybe

internal object NoneMaybe : Maybe<Nothing>() {
    override fun toString(): String {
        return "None"
    }
}
