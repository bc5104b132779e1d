package app.geofence

import com.evrovia.allpointsrewards.model.database.Place
import k.c.y
import r.z.e_2
import r.z.i_2
import r.z.q_2

/**
 * Query parameters are sent as given; no range checking happens here.
 */
interface PlacesService2 {
    /**
     * Full URL in the annotation, so this request ignores any base URL configured on the client.
     */
    @e_2("https://api2.placesapi.example/places/nearby")
    @i_2("Content-Type: application/json")

    fun fetchNearbyPlaces(
        @q_2("limit") limit: Int,
        @q_2("radius") radius: Double,
        @q_2("retailerId") retailerId: String,
        @q_2("longitude") longitude: Double,
        @q_2("latitude") latitude: Double
    ): y<List<Place>>
}
