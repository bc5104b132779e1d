/*
 * Declares an exception type that carries no message or cause.
 */
package app.share

class ShareException : Exception()
