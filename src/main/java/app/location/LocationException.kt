/*
 * Declares a Throwable subclass with no message or fields, so it carries only its type.
 */
package app.location

class LocationException : Throwable()
