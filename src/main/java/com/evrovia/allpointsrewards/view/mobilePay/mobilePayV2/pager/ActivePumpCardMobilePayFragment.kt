/*
 * Shows an authorized pump card and lets the user cancel it. newInstance stores the card and key
 * as arguments, and onCreate reads them back. onViewCreated fills the title, message and pump
 * number. The Cancel button sends the card's cancel request on an io thread and handles the answer
 * on the main thread. The one request in flight is kept in disposable and disposed in onDestroy.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.showAlertDialog
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.ZiplineServiceFactory
import com.evrovia.eaglerewards.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows the authorized pump; Cancel sends the card's cancel request with the Zipline key.
 */
class ActivePumpCardMobilePayFragment : Fragment() {

    private var pumpCard: PumpCard? = null
    private var key: String = ""
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pumpCard = arguments?.getParcelable(PUMP_CARD_KEY)
        key = arguments?.getString(KEY) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_pay_pager_pump, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a card, the view keeps its layout text and the Cancel button gets no listener.
        val pumpCard = pumpCard ?: return
        view.findViewById<TextView>(R.id.title).text = pumpCard.title
        view.findViewById<TextView>(R.id.message).text = pumpCard.message
        view.findViewById<TextView>(R.id.pumpNumber).text = getString(R.string.pump_no_value, pumpCard.pumpNumber)
        view.findViewById<Button>(R.id.cancel_pump).setOnClickListener { cancelPump(pumpCard) }
    }

    private fun cancelPump(pumpCard: PumpCard) {
        // A second tap disposes the earlier request, so only the latest answer shows a dialog. A
        // failure of the request itself is only logged; the user sees no dialog.
        disposable?.dispose()
        disposable = ZiplineServiceFactory().cancelCardTransaction(key, pumpCard.cancelPump)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val activity = activity ?: return@subscribe
                // An error ID of 0 is treated as success, and closing the dialog finishes the
                // activity. Any other ID shows the returned message and leaves the screen open.
                if (response.error.ID == 0) {
                    activity.showAlertDialog(getString(R.string.transaction_cancelled_message), { activity.finish() })
                } else {
                    activity.showAlertDialog(response.error.message, {})
                }
            }, { logException(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    companion object {
        private const val KEY = "ziplineKey"

        fun newInstance(card: PumpCard, key: String): ActivePumpCardMobilePayFragment {
            return ActivePumpCardMobilePayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PUMP_CARD_KEY, card)
                    putString(KEY, key)
                }
            }
        }
    }
}
