/*
 * Holds the crypto preferences and the pending key-loading task; both are lateinit.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.SharedPreferences
import android.os.AsyncTask

class CryptoStore {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var access: AsyncTask<Unit, Unit, CryptoHolder>
}
