/*
 * A list wrapper that is built through ofOrNull, which returns null instead of wrapping an empty
 * list.
 */
package app.nonempty

data class NonEmptyList<T> private constructor(
    val list: List<T>
) {
    companion object NonEmptyListFactory {
        fun <T> ofOrNull(list: List<T>): NonEmptyList<T>? {
            return if (list.isNotEmpty()) NonEmptyList(list) else null
        }
    }
}
