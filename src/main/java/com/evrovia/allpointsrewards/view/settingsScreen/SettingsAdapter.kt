/*
 * Shows a list of SettingsRow models in a RecyclerView, with one layout and one bind step for each
 * row subclass. getItemViewType maps each row to a numeric code, onCreateViewHolder inflates the
 * layout for that code, and onBindViewHolder casts both holder and row back by the same code, so
 * the three tables must stay in step. Row models are changed in place: toggles write checked and
 * the choice dialog writes selectedIndex, so rebinding after scrolling shows the latest state. The
 * context is used only to build the choice dialog and read its strings.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import java.util.Locale

class SettingsAdapter(private val context: Context, private val rows: List<SettingsRow>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    override fun getItemCount(): Int = rows.size

    /**
     * Codes 0 to 6 are shared with onCreateViewHolder and onBindViewHolder; any other SettingsRow
     * subclass gets -1, which onCreateViewHolder has no layout for.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is HeaderItem -> 0
            is ClickableItem -> 1
            is TwoLineItem -> 2
            is ToggleItem -> 3
            is SingleChoiceItem -> 4
            is DividerItem -> 5
            is AnnotatedTextItem -> 6
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]

        // Switches on the holder's view type, so the casts match what onCreateViewHolder built;
        // DividerItem (5) has no case because it carries nothing to bind.
        when(holder.itemViewType) {
            0 -> bindHeader(holder as HeaderViewHolder, row as HeaderItem)
            1 -> bindClickableItem(holder as ClickableItemViewHolder, row as ClickableItem)
            2 -> bindTwoLineItem(holder as TwoLineItemViewHolder, row as TwoLineItem)
            3 -> bindToggleItem(holder as ToggleItemViewHolder, row as ToggleItem)
            4 -> bindSingleChoiceItem(holder as SingleChoiceItemViewHolder, row as SingleChoiceItem, position)
            6 -> bindAnnotatedTextItem(holder as AnnotatedTextItemViewHolder, row as AnnotatedTextItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_header, parent, false))
            1 -> ClickableItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_item, parent, false))
            2 -> TwoLineItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_two_line_item, parent, false))
            3 -> ToggleItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_two_line_item_with_toggle, parent, false))
            4 -> SingleChoiceItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_dialog_select_item, parent, false))
            5 -> DividerItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.divider_item, parent, false))
            6 -> AnnotatedTextItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_annotated_text_item, parent, false))
            // unknown view type
            else -> null!!
        }
    }

    /**
     * Each holder finds its child views once when created, so binding a recycled view only sets
     * text and listeners.
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) { val headerText: TextView = v.findViewById(R.id.header) }
    class ClickableItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: ViewGroup = v.findViewById(R.id.container)
        val text: TextView = v.findViewById(R.id.text)
    }
    class TwoLineItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: ViewGroup = v.findViewById(R.id.container)
        val title: TextView = v.findViewById(R.id.title)
        val text: TextView = v.findViewById(R.id.text)
    }
    class ToggleItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: ViewGroup = v.findViewById(R.id.container)
        val title: TextView = v.findViewById(R.id.title)
        val text: TextView = v.findViewById(R.id.text)
        val toggle: SwitchCompat = v.findViewById(R.id.toggle)
    }
    class SingleChoiceItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: ViewGroup = v.findViewById(R.id.container)
        val title: TextView = v.findViewById(R.id.title)
        val text: TextView = v.findViewById(R.id.text)
    }
    class DividerItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
    class AnnotatedTextItemViewHolder(v: View) : RecyclerView.ViewHolder(v) { val annotatedText: TextView = v.findViewById(R.id.annotated_text) }


    private fun bindHeader(holder: HeaderViewHolder, item: HeaderItem) {
        // Upper-cases with the device's default locale, so the casing rules of the current
        // language apply.
        holder.headerText.text = item.text.uppercase(Locale.getDefault())
    }

    private fun bindClickableItem(holder: ClickableItemViewHolder, item: ClickableItem) {
        holder.text.text = item.title
        // The listener is replaced on every bind, so a recycled container always calls the row it
        // now shows.
        holder.container.setOnClickListener {
            invokeClickableItem(item, it)
        }
    }

    private fun invokeClickableItem(item: ClickableItem, view: View) {
        item.onClick?.invoke(view)
    }

    private fun bindTwoLineItem(holder: TwoLineItemViewHolder, item: TwoLineItem) {
        holder.title.text = item.title
        holder.text.text = item.text

        holder.container.setOnClickListener {
            invokeTwoLineItem(item, it)
        }
    }

    private fun invokeTwoLineItem(item: TwoLineItem, view: View) {
        item.onClick?.invoke(view)
    }

    private fun bindToggleItem(holder: ToggleItemViewHolder, item: ToggleItem) {
        holder.title.text = item.title
        holder.text.text = item.text
        // The switch is set before its listener is attached here, so a recycled holder may still
        // carry the previous row's listener and report this state change to that row.
        // Clearing the listener first stops that.
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.isChecked = item.checked

        // A tap anywhere on the row flips the switch, which fires the listener attached next, so
        // row taps and switch taps take the same path.
        holder.container.setOnClickListener { toggleRowOnClick(holder, it) }
        holder.toggle.setOnCheckedChangeListener { _, b -> onToggleChanged(item, holder, b) }
    }

    private fun toggleRowOnClick(holder: ToggleItemViewHolder, view: View) {
        holder.toggle.isChecked = !holder.toggle.isChecked
    }

    private fun onToggleChanged(item: ToggleItem, holder: ToggleItemViewHolder, checked: Boolean) {
        // Writing checked into the row before calling onToggle keeps the switch right when the
        // holder is rebound later; the callback gets the whole item view.
        item.checked = checked
        item.onToggle?.invoke(holder.itemView, item.checked)
    }

    private fun bindSingleChoiceItem(holder: SingleChoiceItemViewHolder, item: SingleChoiceItem, position: Int) {
        holder.title.text = item.title
        // The shown choice is found by matching ChoiceEntry.index, not list position; if no entry
        // has selectedIndex, the !! throws while binding.
        val selectedEntry = item.entries.find { it.index == item.selectedIndex }!!
        holder.text.text = selectedEntry.text

        // The selected entry and position captured here stay current because confirming a choice
        // calls notifyItemChanged, which rebinds with fresh values.
        holder.container.setOnClickListener {
            showChoiceDialog(selectedEntry, this, item, holder, position, it)
        }
    }

    private fun showChoiceDialog(selectedEntry: ChoiceEntry, adapter: SettingsAdapter, item: SingleChoiceItem, holder: SingleChoiceItemViewHolder, position: Int, view: View) {
        // Starts at the current index, so pressing OK without tapping an item keeps the old
        // choice.
        var newSelection = selectedEntry.index
        // The entry's index is passed as the checked list position, and each tap stores the tapped
        // list position in newSelection; Cancel has no listener and just closes the dialog.
        val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(adapter.context)
            .setTitle(adapter.context.getString(R.string.select_distance_unit))
            .setSingleChoiceItems(item.entries.map { it.text }.toTypedArray(), selectedEntry.index) { di, i -> newSelection = updateChoiceSelection(di, i) }
            .setPositiveButton(adapter.context.getString(R.string.ok)) { di, i -> onChoiceDialogOk(item, holder, newSelection, adapter, position, di, i) }
            .setNegativeButton(adapter.context.getString(R.string.cancel), null)

        builder.show()
    }

    private fun updateChoiceSelection(di: DialogInterface, f1: Int): Int {
        // Returns the tapped list position unchanged; the dialog is not used.
        return f1
    }

    private fun onChoiceDialogOk(item: SingleChoiceItem, holder: SingleChoiceItemViewHolder, newSelection: Int, adapter: SettingsAdapter, position: Int, di: DialogInterface, i: Int) {
        // onSelect runs before selectedIndex changes, so during the callback the row still holds
        // the old index while the passed entry is the new one; the !! throws if no entry's index
        // equals newSelection.
        item.onSelect?.invoke(holder.itemView, item.entries.find { it.index == newSelection }!!)
        item.selectedIndex = newSelection
        // Rebinding shows the new entry's text and rebuilds the click listener around the new
        // selection.
        adapter.notifyItemChanged(position)
    }

    private fun bindAnnotatedTextItem(holder: AnnotatedTextItemViewHolder, item: AnnotatedTextItem) {
        holder.annotatedText.text = item.text
        // LinkMovementMethod makes link spans in the text respond to taps.
        holder.annotatedText.movementMethod = LinkMovementMethod.getInstance()
    }
}
