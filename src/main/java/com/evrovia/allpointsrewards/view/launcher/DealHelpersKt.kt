/*
 * Classifies a deal from a boolean intent extra and the response's dealType, and asks the server
 * whether the device is within a store radius for a claim. The type tag and display name apply the
 * same precedence: the intent flag first, then a case-insensitive "Sweeps" match, then the
 * default. fetchClaimability builds a JSON POST body from the Location and optional numeric
 * strings, then maps the response text to DealClaimability. A separate extension picks a detail
 * category by group-id prefix and information text.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri

import com.evrovia.allpointsrewards.model.CheckClaimRequest
import com.evrovia.allpointsrewards.model.DealClaimability
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DetailCategories
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.gsonInstance as log
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody

import app.api.ApiConfig

/**
 * Intent extra key; an absent extra reads as false.
 */
private const val KEY_ISCHILDGAMEDEAL = "isChildGameDeal"

/**
 * deal_type tag for the given reward, including the "game_deal" variant
 * driven by KEY_ISCHILDGAMEDEAL.
 */
fun getDealTypeTag(activity: Activity, response: DealDetailsResponse): String =
    resolveDealType(activity, response)

/** Human-readable name for the deal. */
fun getDealDisplayName(activity: Activity, response: DealDetailsResponse): String =
    resolveDealDisplayName(activity, response)

/**
 * The intent flag wins over dealType; for example, a flagged intent with dealType "SWEEPS" still
 * gives "game_deal".
 */
private fun resolveDealType(activity: Activity, response: DealDetailsResponse): String = when {
    readChildGameFlag(activity) -> "game_deal"
    checkSweeps(response) -> "sweepstakes_deal"
    else -> "deal"
}

/**
 * Must keep the same order as resolveDealType so the tag and the name agree.
 */
private fun resolveDealDisplayName(activity: Activity, response: DealDetailsResponse): String = when {
    readChildGameFlag(activity) -> "Game Deal"
    checkSweeps(response) -> "Sweepstakes Deal"
    else -> "Deal"
}

fun isChildGameDeal(activity: Activity): Boolean = readChildGameFlag(activity)

fun isSweepsDeal(response: DealDetailsResponse): Boolean = checkSweeps(response)

fun isClaimableDeal(response: DealDetailsResponse): Boolean = checkClaimable(response)

private fun readChildGameFlag(activity: Activity): Boolean =
    activity.intent.getBooleanExtra(KEY_ISCHILDGAMEDEAL, false)

/**
 * Case-insensitive, so "claimable" and "CLAIMABLE" both match.
 */
private fun checkClaimable(response: DealDetailsResponse): Boolean =
    response.dealType.equals("Claimable", ignoreCase = true)

private fun checkSweeps(response: DealDetailsResponse): Boolean =
    response.dealType.equals("Sweeps", ignoreCase = true)

/**
 * POSTs the device location for the given entity and returns a Single that
 * emits the deal's claimability.
 */
fun fetchClaimability(
    entityId: String,
    extraValueA: String?,
    extraValueB: String?,
    deviceId: String,
    entityType: String,
    location: Location,
): Single<DealClaimability> {
    val requestUrl =
        Uri.parse(ApiConfig.baseUrl + "ComponentsService.svc/IsDeviceWithinStoreRadius")
    val deviceLatitude = location.latitude
    val deviceLongitude = location.longitude
    // Location accuracy is multiplied by 3.28 and sent as a string in the request's speed slot.
    val speed = (location.accuracy * 3.28f).toString()
    // A missing or unparsable value, such as "abc", becomes NaN instead of failing.
    val primary = extraValueA?.toDoubleOrNull() ?: Double.NaN
    val secondary = extraValueB?.toDoubleOrNull() ?: Double.NaN
    // The last two request fields are always sent as null.
    val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(
        CheckClaimRequest(
            deviceLatitude,
            deviceLongitude,
            speed,
            primary,
            secondary,
            entityType,
            entityId,
            null,
            null
        )
    ))

    // The response text is parsed inside map, and flatMap lets getOniErrorSingle supply the Single
    // that callers receive.
    return postRequestAsync(requestUrl, body)
        .map { parseClaimability(it) }
        .flatMap { it.getOniErrorSingle() }
}

/**
 * Returns the first category of the 99999900 and 99999901 groups whose
 * information equals [information].
 */
fun Array<DetailCategories>.findCategoryByInformation(information: String): DetailCategories? =
    filterNotNull().filter { category ->
        val groupId = category.groupId ?: ""
        // A null groupId becomes "" and never matches; matching is by prefix, so "9999990012" also
        // qualifies.
        groupId.startsWith("99999900") || groupId.startsWith("99999901")
    }.find { it.information == information }

/**
 * Gson throws on malformed JSON, and because this runs inside map, the exception becomes the
 * Single's error.
 */
private fun parseClaimability(it: String): DealClaimability =
    log.fromJson(it, DealClaimability::class.java)
