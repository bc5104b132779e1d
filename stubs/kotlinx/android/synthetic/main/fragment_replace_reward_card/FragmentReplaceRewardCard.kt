// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout fragment_replace_reward_card
// (the plugin doesn't run under Maven): each property finds the view with the id of its name.
package kotlinx.android.synthetic.main.fragment_replace_reward_card

import android.widget.Button
import androidx.fragment.app.Fragment
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Throws with no view here; the plugin gives null.
 */
val Fragment.input_layout_new_card: TextInputLayout get() = requireView().findViewById(R.id.input_layout_new_card)
val Fragment.input_new_card: TextInputEditText get() = requireView().findViewById(R.id.input_new_card)
val Fragment.submit_button: Button get() = requireView().findViewById(R.id.submit_button)
