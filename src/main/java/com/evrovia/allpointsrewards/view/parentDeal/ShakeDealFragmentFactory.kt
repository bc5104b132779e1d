package com.evrovia.allpointsrewards.view.parentDeal

import android.os.Bundle
import com.evrovia.allpointsrewards.model.DealDetailsResponse

/** The argument and extra key of the game deal's details. */
const val DEAL_DETAILS = "DEAL_DETAILS"

/**
 * Builds the shake fragment with the deal passed through arguments so it survives recreation.
 */
object ShakeDealFragmentFactory {
    fun create(dealDetails: DealDetailsResponse): ShakeDealFragment {
        return ShakeDealFragment().apply {
            arguments = Bundle().apply {
                putParcelable(DEAL_DETAILS, dealDetails)
            }
        }
    }
}
