/*
 * Wraps a login id string; the companion returns the id cached in SecuredData, or null.
 */
package com.evrovia.allpointsrewards.view.launcher

class LoginSession(val string: String)
{
    companion object LoginIdAccessor
    {
        val storedLoginId: LoginSession?
            get() {
                val savedState = SecuredData.load()
                return savedState?.loginId
            }
    }
}
