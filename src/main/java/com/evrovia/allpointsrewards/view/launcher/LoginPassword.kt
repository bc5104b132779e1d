package com.evrovia.allpointsrewards.view.launcher

class LoginPassword(val string: String)
{
    companion object LoginPasswordAccessor
    {
        // Read through SecuredData.load() on each access. Null when nothing is loaded.
        val instance: LoginPassword?
            get() = SecuredData.load()?.loginPassword
    }

    // Keeps the session but drops the stored password from it.
    fun clear() {
        // Does nothing when no data is loaded or the password is already empty, so no save happens
        // in either case.
        SecuredData.load()
                ?.takeIf { it.loginPassword.string.isNotEmpty() }
                ?.copy(loginPassword = LoginPassword(""))
                ?.let { SecuredData.save(it) }
    }
}
