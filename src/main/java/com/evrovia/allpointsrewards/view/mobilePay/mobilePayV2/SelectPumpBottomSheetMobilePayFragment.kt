/*
 * Shows a number picker in a bottom sheet. show passes the maximum pump and the current pick as
 * fragment arguments, and onCreateView reads them back. Every change of the picker is reported to
 * the host activity, if it is a PickPumpListener.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.FragmentManager
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.PickPumpListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet to pick a pump number (1 to the maximum); the pick goes to the host's pumpSelected.
 */
class SelectPumpBottomSheetMobilePayFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NumberPicker(inflater.context).apply {
            minValue = 1
            maxValue = requireArguments().getInt(MAX_KEY)
            // The stored pick is clamped into the range, e.g. with a maximum of 8, a pick of 0
            // opens at 1 and a pick of 12 opens at 8.
            value = requireArguments().getInt(SELECTED_KEY).coerceIn(minValue, maxValue)
            // Fires on every value change while scrolling, not only on a final choice, and the
            // sheet stays open.
            setOnValueChangedListener { _, _, pump -> (activity as? PickPumpListener)?.pumpSelected?.invoke(pump) }
        }

    companion object {
        private const val TAG = "selectPump"
        private const val MAX_KEY = "maxPump"
        private const val SELECTED_KEY = "selectedPump"

        fun show(fragmentManager: FragmentManager, maxPump: Int, selectedPump: Int) {
            SelectPumpBottomSheetMobilePayFragment().apply {
                arguments = Bundle().apply {
                    putInt(MAX_KEY, maxPump)
                    putInt(SELECTED_KEY, selectedPump)
                }
            }.show(fragmentManager, TAG)
        }
    }
}
