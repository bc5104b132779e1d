package com.evrovia.allpointsrewards.view.launcher

/**
 * Holds the store of the encrypted session; initCrypto fills it.
 */
interface ListDataSource {
    val cryptoStore: CryptoStore
}
