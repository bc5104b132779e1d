/*
 * Thrown by hasLocationRequirementsSingle when the permission step completes empty.
 */
package app.location

internal class LocationTimeoutException : Throwable()
