package com.evrovia.allpointsrewards.view.launcher

/**
 * A source of place rows for list screens.
 */
interface ListDataSource {
    fun getPlaceRows(): CryptoStore
}
