package com.evrovia.allpointsrewards.view.feedback

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

/**
 * What the feedback is about, with its questions: the subject question's id and its (answer id,
 * text) entries, and the rating question's id and its answer ids for one to five stars.
 */
enum class FeedbackType(
    val question: String,
    val subjectQuestion: Pair<Number, List<Pair<Int, String>>>,
    val ratingQuestion: Pair<Number, List<Int>>
) : Parcelable {
    /**
     * Question ids run 1 to 8 across types, subject then rating. Subject answer ids continue
     * across types, 1 to 14.
     */
    App("How would you rate our app?", 1 to listOf(1 to "App experience", 2 to "Deals", 3 to "Rewards", 4 to "Other"), 2 to listOf(1, 2, 3, 4, 5)),
    Deal("How would you rate this deal?", 3 to listOf(5 to "Deal value", 6 to "Redeeming the deal", 7 to "Other"), 4 to listOf(1, 2, 3, 4, 5)),
    Place("How would you rate this store?", 5 to listOf(8 to "Service", 9 to "Cleanliness", 10 to "Products", 11 to "Other"), 6 to listOf(1, 2, 3, 4, 5)),
    Reward("How would you rate this reward?", 7 to listOf(12 to "Reward value", 13 to "Redeeming the reward", 14 to "Other"), 8 to listOf(1, 2, 3, 4, 5));

    /**
     * Opens FeedbackActivity about the entity with the given id and name, if any.
     */
    fun createIntent(entityId: Int? = null, entityName: String? = null): Intent =
        Intent(AllPointRewardsApplication.instance, FeedbackActivity::class.java)
            .putExtra("FeedbackKey", this as Parcelable)
            .apply { entityId?.let { putExtra("FeedbackActivityEntityIdKey", it) } }
            .putExtra("FeedbackActivityEntityNameKey", entityName)

    /**
     * Only the constant's name is written, so renaming a constant breaks values already parceled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackType> = FeedbackTypeCreator()
    }
}
