/*
 * Maps a store to a copy whose validPos is replaced by the activity's isValidPos result for the
 * given config, leaving the input store unchanged.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.core.config.SupportedPos
import com.evrovia.allpointsrewards.model.Store

class WithValidPos(private val activity: MobilePayActivity, private val config: SupportedPos) : (Store) -> Store {
    override fun invoke(store: Store): Store {
        return store.copy(validPos=activity.isValidPos(store, config))
    }
}
