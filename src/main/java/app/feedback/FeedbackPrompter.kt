/*
 * Counts app events in the global shared preferences and, once a counter reaches its threshold,
 * shows a chain of non-cancelable prompts built with PromptDialogFragment. recordLaunch bumps a
 * counter, and maybeShowPrompts later reads it and shows the first prompt. Its answer leads to a
 * feedback or a rating prompt, each of which reports to Mixpanel and resets that counter. Nothing
 * happens while isFeedbackRequestDialogEnabled is false or once the left-feedback flag is set.
 */
package app.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.feedback.PromptDialogFragment.DialogListener
import com.evrovia.allpointsrewards.core.config.isFeedbackRequestDialogEnabled
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R

object FeedbackPrompter {
    /**
     * Counter 0 wins over counter 1: with counts 3 and 15, only the prompt for "0 FeedbackType" is
     * shown, and only that counter is later reset. Thresholds are inclusive, so exactly 3 (or 12)
     * triggers.
     */
    fun maybeShowPrompts(activity: AppCompatActivity) {
        if (!isFeedbackRequestDialogEnabled) return
        val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
        if (!hasLeftFeedback(preferences)) {
            val enjoyingAppKey = feedbackKey(0)
            val loyaltyKey = feedbackKey(1)
            val appCount = getCount(preferences, enjoyingAppKey)
            val loyaltyCount = getCount(preferences, loyaltyKey)

            val fragmentManager = activity.supportFragmentManager
            if (appCount >= 3) {
                // Any prompt already shown under the shared tag is removed before a new one is
                // added under the same tag.
                fragmentManager.findFragmentByTag(INITIAL_DIALOG_TAG) ?.let { fragment ->
                  val transaction = fragmentManager.beginTransaction()
                  transaction.remove(fragment)
                  transaction.commit()
                }
                showEnjoymentPrompt(activity, enjoyingAppKey)
            } else if (loyaltyCount >= 12) {
                fragmentManager.findFragmentByTag(INITIAL_DIALOG_TAG)?.let { fragment ->
                    val transaction = fragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commit()
                }
                showEnjoymentPrompt(activity, loyaltyKey)
            }
        }
    }

    /**
     * Callers pass 0 or 1 to pick a counter that maybeShowPrompts reads; other numbers are stored
     * under their own key but never checked.
     */
    fun recordLaunch(key: Int) {
        if (!isFeedbackRequestDialogEnabled) return
        incrementCount(feedbackKey(key))
    }

    /**
     * Turns a counter index into its preference key, e.g. 1 becomes "1 FeedbackType".
     */
    private fun feedbackKey(key: Int) = "$key FeedbackType"

    /**
     * Read-modify-write with a missing key counting as 0, so the first call stores 1; apply()
     * writes asynchronously.
     */
    private fun incrementCount(key: String) {
        val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
        val editor = preferences.edit()
        val count = getCount(preferences, key)
        editor.putInt(key, count + 1)
        editor.apply()
    }

    private fun hasLeftFeedback(preferences: SharedPreferences) = preferences.getBoolean(USER_LEFT_FEEDBACK, false)

    private fun getCount(preferences: SharedPreferences, key: String) = preferences.getInt(key, 0)

    /**
     * Always resets the counter to 0, so a prompt returns only after the threshold is reached
     * again. The flag is set here but never cleared, so once true, maybeShowPrompts stops for
     * good.
     */
    private fun saveDismissal(leftFeedback: Boolean, key: String) {
        val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
        val editor = preferences.edit()
        if (leftFeedback) {
            editor.putBoolean(USER_LEFT_FEEDBACK, true)
        }
        editor.putInt(key, 0)
        editor.apply()
    }

    private fun trackFeedbackResponse(isHappy: Boolean, isLeavingFeedback: Boolean) {
        MixpanelEvent.FeedbackRequest.track(mapOf(
                "Is Happy" to isHappy,
                "Is Leaving Feedback" to isLeavingFeedback))
    }

    fun openFeedbackScreen(context: Context) {
        context.startActivity(FeedbackType.App.createIntent())
    }

    /**
     * When no app handles the VIEW intent, the exception is swallowed and the click does nothing,
     * though the dismissal is already saved.
     */
    private fun openMarketListing(context: Context) {
        try {
            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.market_url))))
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun showEnjoymentPrompt(activity: AppCompatActivity, key: String) {
        val title = activity.getString(R.string.enjoying_the_string_app, activity.getString(R.string.app_name))
        val yesText = activity.getString(R.string.yes_with_exclamation)
        val noText = activity.getString(R.string.not_really)

        // The dialog sends its first button to onNeutralClick and its second to onPositiveClick,
        // so "yes!" leads to the rating prompt and "not really" to the feedback prompt; with no
        // neutral label, onNegativeClick never fires.
        val dialogFragment = PromptDialogFragment.create(title, yesText, noText, null, object : DialogListener {
            override fun onNegativeClick(dialog: DialogFragment) {}
            override fun onPositiveClick(dialog: DialogFragment) = showFeedbackPrompt(activity, key)
            override fun onNeutralClick(dialog: DialogFragment) = showRatePrompt(activity, key)
        })
        dialogFragment.isCancelable = false
        dialogFragment.show(activity.supportFragmentManager, INITIAL_DIALOG_TAG)
    }

    private fun showFeedbackPrompt(activity: AppCompatActivity, key: String) {
        val title = activity.getString(R.string.negative_dialog_message)
        val declineText = activity.getString(R.string.sure)
        val neutralText = activity.getString(R.string.no_thanks)
        // Both answers set the left-feedback flag: "sure" tracks isLeavingFeedback true and opens
        // the feedback screen, while "no thanks" tracks false and dismisses.
        val dialogFragment = PromptDialogFragment.create(title, declineText, neutralText, null, object : DialogListener {
            override fun onNegativeClick(dialog: DialogFragment) {}
            override fun onPositiveClick(dialog: DialogFragment) {
                trackFeedbackResponse(isHappy = false, isLeavingFeedback = false)
                saveDismissal(true, key = key)
                dialog.dismiss()
            }
            override fun onNeutralClick(dialog: DialogFragment) {
                trackFeedbackResponse(isHappy = false, isLeavingFeedback = true)
                saveDismissal(true, key = key)
                openFeedbackScreen(activity)
            }
        })
        dialogFragment.isCancelable = false
        dialogFragment.show(activity.supportFragmentManager, INITIAL_DIALOG_TAG)
    }

    private fun showRatePrompt(activity: AppCompatActivity, key: String) {
        val title = activity.getString(R.string.positive_dialog_message)
        val higherPositiveText = activity.getString(R.string.sure)
        val lowerPositiveText = activity.getString(R.string.never)
        val neutral = activity.getString(R.string.not_now)
        // "sure" sets the flag and opens the store; "never" sets the flag and dismisses; "not now"
        // only resets the counter.
        val dialogFragment = PromptDialogFragment.create(title, higherPositiveText, lowerPositiveText, neutral, object : DialogListener {
            override fun onNegativeClick(dialog: DialogFragment) {
                trackFeedbackResponse(isHappy = true, isLeavingFeedback = false)
                saveDismissal(false, key = key)
                dialog.dismiss()
            }
            override fun onPositiveClick(dialog: DialogFragment) {
                trackFeedbackResponse(isHappy = true, isLeavingFeedback = false)
                saveDismissal(true, key = key)
                dialog.dismiss()
            }
            override fun onNeutralClick(dialog: DialogFragment) {
                trackFeedbackResponse(isHappy = true, isLeavingFeedback = true)
                saveDismissal(true, key = key)
                openMarketListing(activity)
            }
        })
        dialogFragment.isCancelable = false
        dialogFragment.show(activity.supportFragmentManager, INITIAL_DIALOG_TAG)
    }

    private const val INITIAL_DIALOG_TAG = "initialDialog"
    private const val USER_LEFT_FEEDBACK = "userLeftFeedback"
}
