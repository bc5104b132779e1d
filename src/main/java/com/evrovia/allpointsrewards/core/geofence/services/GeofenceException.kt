/*
 * Exception that carries only a message, used by the geofence services.
 */
package com.evrovia.allpointsrewards.core.geofence.services

internal class GeofenceException(message: String) : Exception(message)
