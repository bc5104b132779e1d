/*
 * Builds a ZiplineService from the application's ziplineLongRetrofit, not ziplineRetrofit, each
 * time it is invoked, for callers expecting a plain function.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

object LongTimeoutZiplineServiceFactory : () -> ZiplineService {
    override fun invoke(): ZiplineService =
            AllPointRewardsApplication.instance.ziplineLongRetrofit.create(ZiplineService::class.java)
}
