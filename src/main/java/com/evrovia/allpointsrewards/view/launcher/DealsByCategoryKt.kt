/*
 * Requests the deals for the category named by the hosting activity's "categoryId" intent extra,
 * near the given location. The request passes through the host's connectivity transformer, then
 * each response is mapped through getOniErrorSingle before the Single emits it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByCategoryBody
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.activityOf
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import io.reactivex.Single

internal fun ConnectivityHost.loadDealsByCategory(service: DealsService, location: Location): Single<DealsByCategoryResponse> {
    // Coordinates are sent as Kotlin's default Double text, so a latitude of 43.65 is sent as
    // "43.65".
    val latitude = location.latitude.toString()
    val longitude = location.longitude.toString()
    val categoryId = activityOf().intent.stringExtra("categoryId")

    return service.getDealsByCategory(GetDealsByCategoryBody(categoryId, latitude, longitude))
        .compose(connectivityTransformer())
        .flatMap { request -> request.getOniErrorSingle() }
}
