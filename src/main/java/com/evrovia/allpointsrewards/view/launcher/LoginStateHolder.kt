package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import app.core.common.utils.option.Option
import k.c.o0.b

class LoginStateHolder(val activity: Activity) {
	val loginSubject: b<Option<LoginId>> = b.o()

	/**
	 * flag starts false for every new holder.
	 */
	var flag: Boolean = false
}
