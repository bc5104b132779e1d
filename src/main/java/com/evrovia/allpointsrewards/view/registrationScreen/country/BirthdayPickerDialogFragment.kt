/*
 * Shows a date-picker dialog for choosing a birthday. The picker starts from the date already
 * typed in the host activity's birthday field, or from today if the field is blank. The chosen
 * date is handed back to the activity when it implements DateSelectedListener, and the cancel
 * button just dismisses the dialog.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evrovia.eaglerewards.R
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.GregorianCalendar

class BirthdayPickerDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val picker = inflater?.inflate(R.layout.date_picker, null) as DatePicker
        val editText = activity?.findViewById<EditText>(R.id.input_birthday)
        val date = editText?.text.toString()
        val currentDate = GregorianCalendar.getInstance()
        // A non-blank field is parsed with the device's medium date format, so the text must
        // already be in that form; text that does not parse makes parse throw ParseException out
        // of onCreateDialog. Calendar months are zero-based, so March gives 2.
        val (year, month, day) = when {
            date.isNotBlank() -> {
                GregorianCalendar().apply {
                    time = DateFormat.getMediumDateFormat(activity).parse(date)
                }.let { Triple(it.get(YEAR), it.get(MONTH), it.get(DATE)) }
            }
            currentDate != null -> Triple(currentDate.get(YEAR), currentDate.get(MONTH), currentDate.get(DATE))
            else -> {
                Triple(1900, Calendar.JANUARY, 1)
            }
        }
        // The initial date is read from currentDate before the next lines move it back for the
        // maximum, so this order matters.
        picker.updateDate(year, month, day)
        // Latest selectable birthday is sixteen years before today
        currentDate.set(YEAR, currentDate.get(YEAR) - 16)
        picker.maxDate = currentDate.timeInMillis

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.select_birthday))
        builder.setPositiveButton(getString(R.string.set)) { _, _ ->
            (activity as? DateSelectedListener)?.onDateSelected(GregorianCalendar(picker.year,picker.month, picker.dayOfMonth))
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.setView(picker)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
