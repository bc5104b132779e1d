package app.api

object ApiConfig {
    var baseUrl = "https://ws.qa-2.service.example/"

    object PlacesEndpoint {
        /**
         * This value is computed once, when PlacesEndpoint is first used, so changing baseUrl
         * afterwards does not change it.
         */
        val url: String = baseUrl + "PlacesService.svc/SearchPlaces"
    }

}
