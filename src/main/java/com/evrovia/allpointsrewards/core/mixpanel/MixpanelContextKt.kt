/*
 * Extension that returns the Mixpanel client for any Context, using the project token stored in
 * string resources.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.evrovia.eaglerewards.R

fun Context.getMixpanel(): MixpanelAPI {
    return MixpanelAPI.getInstance(this, this.getString(R.string.mixpanel_project_token))
}
