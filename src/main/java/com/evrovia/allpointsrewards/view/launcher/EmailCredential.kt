/*
 * Wraps a login email string; the companion reads the email cached in SecuredData and can replace
 * it in a copy that is saved back.
 */
package com.evrovia.allpointsrewards.view.launcher

class EmailCredential( val string: String)
{

    companion object LoginEmailAccessor
    {
        val storedLoginEmail: EmailCredential?
            get() {
                val savedState = SecuredData.load()
                return savedState?.loginEmail
            }

        // Does nothing when load returns null, because there is no existing record to copy the new
        // email into.
        fun saveLoginEmail(loginEmailString: String) {
            SecuredData.load()
                    ?.copy(loginEmail = EmailCredential(loginEmailString))
                    ?.let { SecuredData.save(it) }
        }
    }
}
