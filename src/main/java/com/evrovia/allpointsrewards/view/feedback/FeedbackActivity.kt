/*
 * Shows a feedback form with a subject spinner, star rating and comment box, and posts the answers
 * to the consumer feedback service. onCreate reads the feedback type, fills the spinner and wires
 * the listeners; onSubmitClick validates, builds the body and subscribes, and the result reaches
 * onFeedbackSubmitted or onError on the main thread. selectedRating carries the chosen rating from
 * the rating listener to submit, and disposables holds the request until onDestroy.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.share.AppUtils
import app.share.ShareException
import app.error.handling.combinedErrorHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.ConsumerFeedbackData
import com.evrovia.allpointsrewards.model.ConsumerFeedbackPostBody
import com.evrovia.allpointsrewards.model.FeedbackQuestionAnswer
import com.evrovia.allpointsrewards.model.PostConsumerFeedbackService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.toolbar
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var connectivityMixin: ConnectivityMixin
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Both lateinit mixins are assigned before the toolbar setup uses them; reading either
        // earlier throws UninitializedPropertyAccessException.
        connectivityMixin = ConnectivityMixin(this)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbarMixin.toolbar.setNavigationOnClickListener(this::onBackClick)
        setSupportActionBar(toolbar)
        // Without the FeedbackKey extra, as with createIntent, the form falls back to App
        // feedback.
        val feedbackType = intent.getParcelableExtra<FeedbackType>("FeedbackKey") ?: FeedbackType.App
        ratingBarTitle.text = feedbackType.question
        // track analytics
        with(AllPointRewardsApplication.instance.firebaseAnalytics) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FeedbackType")
            logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
        // Position 0 is a placeholder prompt, so each subject sits one position past its index in
        // subjectQuestion.second; onSubmitClick relies on this offset.
        val subjectSpinnerAdapter = ArrayAdapter<String>(this, R.layout.spinner_item)
        subjectSpinnerAdapter.add(getString(R.string.select_positive))
        feedbackType.subjectQuestion.second.map { it.second }.forEach {
            subjectSpinnerAdapter.add(it)
        }
        subjectSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        subjectSpinner.adapter = subjectSpinnerAdapter
        // Stars map to ratingQuestion.second by position: 3 stars picks index 2, 2.5 truncates to
        // index 1, and 0 stars gives index -1, which getOrNull turns into null so no rating is
        // sent.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            selectedRating = feedbackType.ratingQuestion.second.getOrNull(rating.toInt() - 1)
        }

        val postConsumerFeedbackService = AllPointRewardsApplication.instance.apiRetrofit.create(PostConsumerFeedbackService::class.java)
        val validator = FeedbackValidator()

        submitButton.setOnClickListener {
            onSubmitClick(validator, feedbackType, postConsumerFeedbackService, it)
        }
    }

    // Null means no rating answer goes into the post body.
    private var selectedRating: Any? = null

    private val disposables = CompositeDisposable()

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Back, toolbar navigation and the home item all come here, so typed comments are dropped only
    // after the user confirms; blank comments finish at once.
    override fun onBackPressed() {
        val comments = commentsEditText.text
        if ((comments != null) && comments.isNotBlank()) {
            AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.discard_feedback))
                setPositiveButton(getString(R.string.discard)) { dialog, _ -> onDiscardClick(dialog) }
                setNegativeButton(getString(R.string.cancel), null)
                show()
            }
        } else {
            finish()
        }
    }

    private fun onDiscardClick(dialog: DialogInterface) {
        finish()
    }

    private fun onDismissFinish(dialog: DialogInterface) {
        finish()
    }

    // Clearing disposes a pending post, so its result never reaches dialogs of a destroyed
    // activity.
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun postFeedback(service: PostConsumerFeedbackService, body: ConsumerFeedbackPostBody): Single<ConsumerFeedbackData> =
        service.postFeedbackClaim(body).compose(connectivityTransformer())

    private fun onSubmitClick(
        feedbackValidator: FeedbackValidator,
        feedbackType: FeedbackType,
        service: PostConsumerFeedbackService,
        view: View
    ) {
        // Position 0 is the placeholder, so no subject has been chosen.
        if (subjectSpinner.selectedItemPosition == 0) {
            AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.feedback_validation_message))
                setPositiveButton(getString(R.string.ok), null)
                setCancelable(false)
                show()
            }
            return
        }
        val feedbackText = commentsEditText?.text?.toString()
        if (feedbackValidator.isValidFeedback(feedbackText)) {
            val appUtils = AppUtils
            val feedBackRequest = appUtils.createFeedBackRequest()
            // The entity id extra is sent as "0" when absent, and device and app fields come from
            // AppUtils. The subject answer carries the comment and the subject key at spinner
            // position minus one, e.g. position 2 gives subjectQuestion.second[1].first.
            val feedbackBodyRequest = ConsumerFeedbackPostBody(
                intent.getIntExtra("FeedbackActivityEntityIdKey", 0).toString(),
                listOf(
                    FeedbackQuestionAnswer(
                        commentsEditText?.text?.toString(),
                        feedbackType.subjectQuestion.second.getOrNull(subjectSpinner.selectedItemPosition - 1)?.first?.toString(),
                        feedbackType.subjectQuestion.first.toInt().toString()
                    )
                ).plus(
                    listOfNotNull(selectedRating).asSequence().map {
                        // listOfNotNull yields zero or one element, so a rating answer with blank
                        // text is added only when a rating was chosen.
                        FeedbackQuestionAnswer(
                            "",
                            selectedRating.toString(),
                            feedbackType.ratingQuestion.first.toInt().toString()
                        )
                    }.toList()
                ).toTypedArray(),
                feedbackType.toString(),
                feedBackRequest.appRetailerId,
                feedBackRequest.appVersion,
                feedBackRequest.deviceId,
                feedBackRequest.latitude,
                feedBackRequest.loginId,
                feedBackRequest.longitude,
                feedBackRequest.miles,
                feedBackRequest.modelNumber,
                feedBackRequest.osVersion,
                feedBackRequest.osType
            )
            // A response whose success is false or null becomes an error with the generic message
            // and ends in onError; observeOn brings both outcomes to the main thread, where they
            // show dialogs.
            postFeedback(
                service,
                feedbackBodyRequest
            ).flatMap(Function<ConsumerFeedbackData, SingleSource<String>> {
                // Single.just takes no null, so a missing message is sent on as blank.
                if (it.success == true) {
                    Single.just(it.message.orEmpty())
                } else
                    Single.error(Exception(getString(R.string.something_went_wrong_message)))
            })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFeedbackSubmitted(feedbackType, it) }, this::onError)
                .let { disposables.add(it) }
        } else {
            AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.invalid_feedback_message))
                setPositiveButton(getString(R.string.ok), null)
                setCancelable(false)
                show()
            }
        }
    }

    private fun onFeedbackSubmitted(feedbackType: FeedbackType, responseText: String?) {

        AlertDialog.Builder(this).apply {
            // A null or blank server message falls back to the stock submitted text.
            val message = responseText.nullIfBlank() ?: getString(R.string.feedback_submitted)
            setMessage(message)
            setPositiveButton(getString(R.string.ok), null)
            setCancelable(false)
            // Dismissing the confirmation closes the activity.
            setOnDismissListener(this@FeedbackActivity::onDismissFinish)
            show()
        }
        // Tracking happens only when the server returned a non-blank message.
        if (!responseText.isNullOrBlank()) {
            MixpanelEvent.Feedback.track(
                mapOf(
                    "Question" to feedbackType.question,
                    "Rating" to ratingBar.rating.toInt(),
                    "Subject" to subjectSpinner.selectedItem.toString(),
                    "Message" to commentsEditText?.text?.toString().orEmpty()
                ).let { feedbackEvents ->
                    if (intent.getIntExtra("FeedbackActivityEntityIdKey", -1) != -1) {
                        // Detail fields are added only when the entity id extra is present; -1 is
                        // the absent default here, while the post body uses 0.
                        feedbackEvents.toMutableMap().apply {
                            put(
                                "Detail ID",
                                intent.getIntExtra("FeedbackActivityEntityIdKey", -1)
                            )
                            put(
                                "Detail Name",
                                intent.getStringExtra("FeedbackActivityEntityNameKey").orEmpty()
                            )
                            put(
                                "Detail Type",
                                feedbackType.name
                            )
                        }
                    } else feedbackEvents
                }
            )
        }
    }

    // A null error is replaced with a ShareException so the handler always gets a throwable.
    private fun onError(error: Throwable?) {

        val errorHandler = combinedErrorHandler()
        (error ?: ShareException()).let(errorHandler)
    }

    companion object IntentFactory {

        /**
         * The intent carries no extras, so the form opens as App feedback and posts entity id 0.
         */
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, FeedbackActivity::class.java)
    }
}
