/*
 * Holds a list and prints its elements joined by commas, with no spaces between them.
 */
package app.items

class Items<out T>(private val items: List<T>) {
    override fun toString(): String {
        return items.joinToString(",")
    }

    companion object ItemsFactory {
        fun <T> of(vararg items: T): Items<T> = Items(items.asList())
    }
}
