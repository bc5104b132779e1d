/*
 * Builds Rx Singles for the launch, dashboard, notification and delete-notification services. Each
 * request is filled with device details from Build, the stored login session, and the retailer and
 * density helpers. Launch, dashboard and delete replies that report a server error become failed
 * Singles. The JvmName sets the Java class name through which Java code calls these top-level
 * functions.
 */
@file:JvmName("DashboardInformationServiceKt")

package com.evrovia.allpointsrewards.model

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import app.api.ApiConfig
import com.evrovia.allpointsrewards.view.getDensityBucketName
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.activityOf
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Runs on the io scheduler; a splash response carrying an error is turned into a failed Single by
 * getOniErrorSingle.
 */
fun Activity.getAppLaunchSingle(service: AppLaunchService): Single<SplashScreen> {
  // loginId is null when no session is stored, and this launch call sends the dashboard requestUrl
  // and response class name.
  return service.postAppLaunch(DashboardInformationBody(
          loginId = LoginSession.storedLoginId?.string,
          osResolutionType = getDensityBucketName(),
          appRetailerId = getRetailerValue(),
          deviceId = appDeviceId(),
          miles = "0",
          modelNumber = modelNumber,
          osVersion = osVersion,
          osType = deviceOS,
          appVersion = applicationVersion,
          requestUrl = GET_DASHBOARD_INFORMATION,
          responseClassName = "com.evrovia.allpointsrewards.model.DashboardInformationResponse"))
    .flatMap { splash ->
      splash.getOniErrorSingle()
    }
    .subscribeOn(Schedulers.io())
}

/**
 * Unlike getAppLaunchSingle, this applies no subscribeOn, so the request runs on whatever
 * scheduler the caller subscribes on.
 */
fun Activity.getDashboardInformationSingle(service: DashboardInformationService,
                                           loginId: LoginSession): Single<DashboardInformation> {
  return service.postDashboardInformation(DashboardInformationBody(
          loginId = loginId.string,
          osResolutionType = getDensityBucketName(),
          appRetailerId = getRetailerValue(),
          deviceId = appDeviceId(),
          miles = "0",
          modelNumber = modelNumber,
          osVersion = osVersion,
          osType = deviceOS,
          appVersion = applicationVersion,
          requestUrl = GET_DASHBOARD_INFORMATION,
          responseClassName = "com.evrovia.allpointsrewards.model.DashboardInformationResponse"))
    .flatMap {
      // The checks run in a fixed order and the first match wins. For a reply with errorMessage
      // "Down" and errorCode "7", the Single fails with "Down".
      val errorMessage = it.errorMessage
      val errorCode = it.errorCode
      val dashboardCounts = it.dashBoardCounts
      if (!errorMessage.isNullOrBlank()) {
        Single.error(DialogException(errorMessage))
      } else if (!errorCode.isNullOrBlank()) {
        // The code is inserted into the R.string.error_code template, so the dialog shows resource
        // text instead of the bare code.
        Single.error(DialogException(getString(R.string.error_code, errorCode)))
      } else if (dashboardCounts.isNullOrEmpty()) {
        // A reply with no error but a null or empty counts list is still rejected, as a plain
        // Exception rather than a DialogException.
        Single.error(Exception("Bad Data"))
      } else {
        Single.just(it)
      }
    }
}

/**
 * No error filtering is applied, so callers get the raw reply. Latitude and longitude are null
 * when no location is passed, and osResolutionType is always null.
 */
fun DashboardNotificationsService.getDashboardNotificationsSingle(context: Context,
                                                                  location: Location? = null): Single<DashboardNotifications> {
  return postDashboardNotifications(GetDashboardNotificationsPostBody(
          loginId = LoginSession.storedLoginId?.string,
          osResolutionType = null,
          longitude = location?.longitude?.toString(),
          latitude = location?.latitude?.toString(),
          appVersion = applicationVersion,
          appRetailerId = context.getRetailerValue(),
          deviceId = context.appDeviceId(),
          miles = "0",
          modelNumber = modelNumber,
          osVersion = osVersion,
          osType = deviceOS,
          requestUrl = GET_DASHBOARD_INFORMATION,
          responseClassName = "com.evrovia.allpointsrewards.model.DashboardInformationResponse"))
}

fun ConnectivityHost.getDeleteNotificationSingle(service: DeleteNotificationService,
                                                 inAppNotificationId: String): Single<DeleteNotification> {
  // connectivityTransformer is applied before the error check. The retailer value is read from a
  // string resource through nullIfBlank instead of from getRetailerValue.
  return service.postDeleteNotification(DeleteNotificationPostBody(
      loginId = LoginSession.storedLoginId?.string,
      appRetailerId = activityOf().getString(R.string.app_retailer_value).nullIfBlank(),
      deviceId = activityOf().appDeviceId(),
      inAppNotificationId = inAppNotificationId,
      osType = deviceOS,
      appVersion = applicationVersion
  )).compose(connectivityTransformer())
      .flatMap { it.getOniErrorSingle() }
}

/**
 * These top-level values are computed once, when the file's class loads, and every request builder
 * above shares them.
 */
private val osVersion = Build.VERSION.RELEASE
private val modelNumber = "${Build.MANUFACTURER} ${Build.MODEL}"
private const val applicationVersion = "6.14.0"
private const val deviceOS = "Android"
/**
 * baseUrl is joined to the path with no separator, so it must end with a slash for the URL to be
 * valid.
 */
private val GET_DASHBOARD_INFORMATION = ApiConfig.baseUrl + "ComponentsService.svc/GetDashBoardInformation"
