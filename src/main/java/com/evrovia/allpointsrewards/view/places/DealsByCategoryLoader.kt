/*
 * Builds a deals-by-category request from a location and sends it through the given service. The
 * response is then passed through getOniErrorSingle, and the Single that call returns becomes the
 * result.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByCategoryBody
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import io.reactivex.Single

fun Fragment.requestDealsByCategory(
    service: DealsService,
    location: Location,
    categoryId: String
): Single<DealsByCategoryResponse> {

    val request = GetDealsByCategoryBody(
        categoryId,
        location.latitude.toString(),
        location.longitude.toString()
    )

    return service
        .getDealsByCategory(request)
        .compose(fragmentConnectivityTransformer())
        .flatMap(::unwrapOniError)

}

private fun unwrapOniError(dealsByCategoryResponse: DealsByCategoryResponse) =
    dealsByCategoryResponse.getOniErrorSingle()
