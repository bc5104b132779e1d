/*
 * Rebuilds a FeedbackType from a parcel holding its enum name, falling back to App when that
 * fails.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.logException

class FeedbackTypeCreator : Parcelable.Creator<FeedbackType> {
    override fun createFromParcel(source: Parcel): FeedbackType {
        var type: FeedbackType? = null
        try {
            // A null string or unknown name throws; the error is logged and App is returned, so
            // reading never fails.
            type = FeedbackType.valueOf(source.readString()!!)
        } catch (ex: Throwable) {
            logException(ex)
        }
        return type ?: FeedbackType.App
    }

    override fun newArray(size: Int): Array<FeedbackType?> {
        return arrayOfNulls(size)
    }
}
