/*
 * Pairs an activity with a BehaviorSubject that replays its latest Maybe login session to new
 * subscribers, plus a flag.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import app.maybe.Maybe
import io.reactivex.subjects.BehaviorSubject

class LoginStateHolder(val activity: Activity) {
	val loginSubject: BehaviorSubject<Maybe<LoginSession>> = BehaviorSubject.create()

	var flag: Boolean = false
}
