/*
 * A dashboard row with a sign-in button that starts RegisterActivity. Its key is the
 * registration's id, and binding only attaches the button's click handler.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R

data class RegistrationItem(val registration: Dashboard.Registration) : ListRow() {

    private val registrationId = registration.id

    override fun getItemKey(): String = registrationId

    override fun getLayoutRes(): Int = R.layout.registration_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = RegistrationHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as RegistrationHolder

        // The holder keeps no per-item state, so re-attaching the listener on each bind is all a
        // recycled holder needs.
        holder.signInButton.setOnClickListener { view -> openRegister(view) }
    }

    private fun openRegister(view: View) {
        val intent = RegisterActivity.createIntent()
        view.context.startActivity(intent)
    }

    class RegistrationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val signInButton: Button = itemView.findViewById(R.id.sign_in_button)
    }

}
