/*
 * Thrown by lastLocationSingle when fine location permission has not been granted.
 */
package app.location

class LocationPermissionDeniedException : Exception()
