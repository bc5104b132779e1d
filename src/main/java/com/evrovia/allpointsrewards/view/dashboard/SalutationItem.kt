/*
 * Renders the dashboard greeting row from a salutation and the load state of the user's first
 * name. Until the name is Loaded, whether still Loading or Empty, the row shows only the hi
 * string. Once the name is loaded, the SimpleGreeting form joins hi and the name with a comma and
 * a space. Both inputs take part in equality and hashing, while the key is the salutation id
 * alone.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.dashboard.loadstate.LoadState
import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.eaglerewards.R

class SalutationItem(
    private val salutation: Dashboard.Salutation,
    private val firstNameState: LoadState<String>
) : ListRow() {
    private val salutationId = salutation.id

    override fun getItemKey() = salutationId

    override fun getLayoutRes() = R.layout.salutation_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        SalutationViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as SalutationViewHolder
        holder.salutationTextView.text = when (firstNameState) {
            LoadState.Loading, LoadState.Empty -> {
                getAppString(R.string.hi)
            }
            is LoadState.Loaded -> {
                when (salutation.form) {
                    // For example, if R.string.hi is "Hi" and the name is "Sam", the text becomes
                    // "Hi, Sam".
                    Dashboard.Salutation.Form.SimpleGreeting -> listOf(
                        getAppString(R.string.hi),
                        firstNameState.value
                    )
                        .joinToString(", ")
                }
            }
        }
    }

    override fun toString(): String {
        return "SalutationItem(salutation=$salutation, firstNameState=$firstNameState)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SalutationItem) return false

        if (salutation != other.salutation) return false
        if (firstNameState != other.firstNameState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = salutation.hashCode()
        // Combines both hashes with the usual multiplier 31, covering the same two fields that
        // equals compares.
        result = 31 * result + firstNameState.hashCode()
        return result
    }

    class SalutationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val salutationTextView: TextView = itemView.findViewById(R.id.salutation_text_view)
    }
}
