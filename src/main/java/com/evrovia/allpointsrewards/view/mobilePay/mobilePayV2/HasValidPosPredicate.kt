/*
 * Tests a store by asking the activity's isValidPos with the given config; the store passes only
 * when that result is not empty.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.core.config.SupportedPos
import com.evrovia.allpointsrewards.model.Store

class HasValidPosPredicate(private val activity: MobilePayActivity, private val config: SupportedPos) : (Store) -> Boolean {
    override fun invoke(store: Store): Boolean {
        return !activity.isValidPos(store, config).isEmpty()
    }
}
