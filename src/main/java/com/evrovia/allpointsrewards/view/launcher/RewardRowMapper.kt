/*
 * Flattens the reward-type response into list rows, emitting a GroupHeaderRow for each named type
 * followed by one MyRewardItemRow per non-null reward. Unnamed types contribute only their reward
 * rows, and a null rewardType gives an empty list. Each reward row is built with appRetailerId, or
 * with an empty string when it is null, supplied through partial. For example, type "A" with two
 * rewards followed by an unnamed type with one reward yields a header, two rows and then one row.
 */
package com.evrovia.allpointsrewards.view.launcher

import app.rx.partial
import com.evrovia.allpointsrewards.model.RewardListResponse
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.places.MyRewardItemRow

fun toRewardRows(
        rewardTypesResponse: RewardListResponse,
        appRetailerId: String?
): List<ListRow> =
        rewardTypesResponse.rewardType
                ?.filterNotNull()
                .orEmpty()
                .flatMap { type ->
                    listOf(
                            type.typeName?.let { listOf(GroupHeaderRow(it)) }.orEmpty(),
                            type.rewardList?.reward
                                    ?.filterNotNull()
                                    .orEmpty()
                                    .map((::MyRewardItemRow).partial(appRetailerId.orEmpty()))
                    ).flatten()
                }
