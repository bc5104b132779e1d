// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout forgot_password_activity
// (the plugin doesn't run under Maven): each property finds the view with the id of its name.
package kotlinx.android.synthetic.main.forgot_password_activity

import android.app.Activity
import android.widget.Button
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Nothing is cached, unlike the plugin.
 */
val Activity.input_layout_email: TextInputLayout get() = findViewById(R.id.input_layout_email)
val Activity.input_email: TextInputEditText get() = findViewById(R.id.input_email)
val Activity.forgotPasswordButton: Button get() = findViewById(R.id.forgotPasswordButton)
