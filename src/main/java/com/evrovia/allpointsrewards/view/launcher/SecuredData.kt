/*
 * Groups the four stored login values. The companion caches the current record in the holder from
 * cryptoPreferences and encrypts it with that holder's cipher on save. load returns only the
 * cached record, and clear removes the stored preferences and then the cache.
 */
package com.evrovia.allpointsrewards.view.launcher

data class SecuredData(
        val loginId: LoginSession,
        val loginGuid: AuthSession,
        val loginEmail: EmailCredential,
        val loginPassword: LoginPassword)
{
    companion object SecuredDataStore {

        fun save(securedData: SecuredData) {
            val cryptoHolder = cryptoPreferences().access.get()!!

            // An equal record is already cached, so it is not encrypted and stored again.
            if (cryptoHolder.securedData == securedData)
                return

            // The cache is set before encryptAndStore, so load() sees the new value even if
            // encryption throws.
            cryptoHolder.securedData = securedData
            encryptAndStore(cryptoHolder.encryptCipher, securedData)
        }

        fun load(): SecuredData? {
            val cryptoHolder = cryptoPreferences().access.get()!!
            return cryptoHolder.securedData
        }

        fun clear() {
            // The preferences are removed first, and the cache is nulled on the holder fetched
            // afterwards, so a later load returns null.
            removeCryptoPreferences()
            val cryptoHolder = cryptoPreferences().access.get()!!
            cryptoHolder.securedData = null
        }

    }
}
