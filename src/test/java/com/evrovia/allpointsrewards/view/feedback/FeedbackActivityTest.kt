/*
 * Drives the deal feedback form through two submits against the AppHost stub backend. The first
 * submit has only a comment and must show the validation message. The second adds a subject and a
 * rating, and must post one feedback record and show the thanks text. The checks read both the
 * screen text and the JSON body the backend recorded.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    /** Without a subject the form refuses; with one it posts the answers about the deal and thanks. */
    @Test
    fun validatesThenPostsTheFeedback() {
        val backend = AppHost.start()
        // setup() runs the activity through its creation lifecycle so its views can be found; the
        // intent carries deal id 301, which is later checked as Entity_Id.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, FeedbackType.Deal.createIntent(301, "Coffee")).setup().get()
        feedback.findViewById<EditText>(R.id.commentsEditText).setText("Great coffee")
        feedback.findViewById<Button>(R.id.submitButton).performClick()
        assertTrue(AppHost.screen(feedback).contains(feedback.getString(R.string.feedback_validation_message)))

        // The second submit differs from the first only by this subject choice and the rating, so
        // together they must satisfy the form's check.
        feedback.findViewById<Spinner>(R.id.subjectSpinner).setSelection(1)
        feedback.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        feedback.findViewById<Button>(R.id.submitButton).performClick()
        AppHost.settle(backend)
        // single() fails the test if the backend holds no feedback or more than one, so the
        // refused first submit must not have posted anything.
        val sent = backend.feedback.single()
        assertEquals("301", sent.get("Entity_Id").asString)
        assertEquals("Deal", sent.get("FeedbackFormType").asString)
        val answers = sent.getAsJsonArray("FeedbackQuestionAnswers")
        assertEquals(2, answers.size())
        val screen = AppHost.screen(feedback)
        assertTrue(screen, screen.contains("Thank you for your feedback"))
        backend.close()
    }
}
