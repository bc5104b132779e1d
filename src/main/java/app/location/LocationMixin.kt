package app.location

import androidx.appcompat.app.AppCompatActivity
import k.c.l_2

/**
 * The callback sets are mutable and public, and nothing here adds to, clears or calls them.
 */
class LocationMixin(val activity: AppCompatActivity) {
    val pendingCallbacks = mutableSetOf<l_2<Unit>>()
    val deniedCallbacks = mutableSetOf<l_2<Unit>>()
    val grantedCallbacks = mutableSetOf<l_2<Unit>>()
}
