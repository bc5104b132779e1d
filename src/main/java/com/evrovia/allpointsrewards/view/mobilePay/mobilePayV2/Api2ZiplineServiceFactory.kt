/*
 * Supplies an Api2ZiplineService by having the application-wide apiRetrofit create it each time it
 * is invoked, so callers only need a plain function.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.Api2ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

object Api2ZiplineServiceFactory : () -> Api2ZiplineService {
    override fun invoke(): Api2ZiplineService =
            AllPointRewardsApplication.instance.apiRetrofit.create(Api2ZiplineService::class.java)
}
