package app.api

object ApiConfig {
    var baseUrl = "https://ws.qa-2.service.example/"

    /** The web services live at the backend base. */
    val IPADDRESSFORWEB: String
        get() = baseUrl
    val IPADDRESSFORWEBSERVICE: String
        get() = baseUrl

    object PlacesEndpoint {
        /**
         * This value is computed once, when PlacesEndpoint is first used, so changing baseUrl
         * afterwards does not change it.
         */
        val url: String = baseUrl + "PlacesService.svc/SearchPlaces"
    }

}
