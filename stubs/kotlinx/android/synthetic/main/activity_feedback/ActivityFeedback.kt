// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout activity_feedback
// (the plugin doesn't run under Maven): each property finds the view with the id of its name.
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evrovia.eaglerewards.R

/**
 * Found anew on each read; the plugin caches views.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.ratingBarTitle: TextView get() = findViewById(R.id.ratingBarTitle)
val Activity.ratingBar: RatingBar get() = findViewById(R.id.ratingBar)
val Activity.subjectSpinner: Spinner get() = findViewById(R.id.subjectSpinner)
val Activity.commentsEditText: EditText get() = findViewById(R.id.commentsEditText)
val Activity.submitButton: Button get() = findViewById(R.id.submitButton)
