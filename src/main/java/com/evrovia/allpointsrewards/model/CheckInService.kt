package com.evrovia.allpointsrewards.model

import k.c.y

import r.z.a
import r.z.i_2
import r.z.l_2

/**
 * Each call carries a JSON Content-Type header and an absolute URL. The check-in call uses a
 * different host from the other two.
 */
interface CheckInService {

    @i_2("Content-Type: application/json")
    @l_2("https://api2.checkin-host.example/checkins")
    fun checkInPlace(@a body: CheckInPlaceBody): y<CheckInPlaceResponse>

    @i_2("Content-Type: application/json")
    @l_2("https://ws.checkin-host.example/ComponentsService.svc/IsDeviceWithinStoreRadius")
    fun isDeviceWithinStoreRadius(@a body: IsDeviceWithinStoreRadiusBody): y<IsDeviceWithinStoreRadiusResponse>

    @i_2("Content-Type: application/json")
    @l_2("https://ws.checkin-host.example/PlacesService.svc/PlacesNearBy")
    fun placesNearBy(@a body: PlacesNearByBody): y<PlacesNearByResponse>
}
