// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout web_view_activity
// (the plugin doesn't run under Maven): each property finds the view with the id of its name.
package kotlinx.android.synthetic.main.web_view_activity

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.evrovia.eaglerewards.R

/**
 * Nothing is cached, unlike the plugin.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_progress_bar: ProgressBar? get() = findViewById(R.id.toolbar_progress_bar)
val Activity.web_view: WebView get() = findViewById(R.id.web_view)
