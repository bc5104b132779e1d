/*
 * Wraps a login GUID string; the companion returns the one cached in SecuredData, or null when
 * nothing is loaded.
 */
package com.evrovia.allpointsrewards.view.launcher

class AuthSession(val string: String)
{
    companion object LoginGuidAccessor {
        val storedLoginGuid: AuthSession?
            get() {
                val savedState = SecuredData.load()
                return savedState?.loginGuid
            }
    }
}
