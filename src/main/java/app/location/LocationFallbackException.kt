/*
 * Thrown by hasLocationRequirementsSingle when the location settings step completes empty.
 */
package app.location

internal class LocationFallbackException : Throwable()
