/*
 * Mutable read position that all readers share during one parse.
 */
package app.binary

class ByteCursor(var offset: Int)
