/*
 * Retrofit interface whose single call sends a GET to an absolute URL, which replaces the Retrofit
 * base URL, with limit, radius, retailerId and coordinates as query parameters. The decoded place
 * list arrives once as an RxJava Single.
 */
package app.geofence

import com.evrovia.allpointsrewards.model.database.Place
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface PlacesService2 {
    @GET("https://api2.placesapi.example/places/nearby")
    @Headers("Content-Type: application/json")

    fun fetchNearbyPlaces(
        @Query("limit") limit: Int,
        @Query("radius") radius: Double,
        @Query("retailerId") retailerId: String,
        @Query("longitude") longitude: Double,
        @Query("latitude") latitude: Double
    ): Single<List<Place>>
}
