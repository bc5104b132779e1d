/*
 * Thrown by getLocationSingle when no acceptable location is found.
 */
package app.location

class LocationUnavailableException : Exception()
