/*
 * Maps true to Unit and false to null.
 */
package app.unit

fun Boolean.toUnitOrNull(): Unit? {
    return if (this) Unit else null
}
