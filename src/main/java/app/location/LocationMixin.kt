/*
 * Keeps an activity together with three mutable sets of RxJava Maybe emitters, grouped as pending,
 * denied and granted.
 */
package app.location

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.MaybeEmitter

class LocationMixin(val activity: AppCompatActivity) {
    val pendingCallbacks = mutableSetOf<MaybeEmitter<Unit>>()
    val deniedCallbacks = mutableSetOf<MaybeEmitter<Unit>>()
    val grantedCallbacks = mutableSetOf<MaybeEmitter<Unit>>()
}
