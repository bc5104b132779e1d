/*
 * Displays one BarcodeCard as a pager page. newInstance puts the card in the arguments, and
 * onCreate reads it back. onViewCreated fills the three texts and starts BarcodeBitmapTask to draw
 * the barcode in black into the image view.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeBitmapTask
import com.evrovia.eaglerewards.R

/**
 * Shows a barcode card: title, message, the barcode and its printed value.
 */
class BarcodeCardMobilePayFragment : Fragment() {

    private var barcodeCard: BarcodeCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeCard = arguments?.getParcelable(BARCODE_CARD_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_pay_pager_barcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no card in the arguments, the page stays as the layout left it.
        val barcodeCard = barcodeCard ?: return
        view.findViewById<TextView>(R.id.title).text = barcodeCard.title
        view.findViewById<TextView>(R.id.message).text = barcodeCard.message
        // A null humanReadableValue leaves the text view empty.
        view.findViewById<TextView>(R.id.barcodeText).text = barcodeCard.humanReadableValue
        // A new task starts on every onViewCreated, so the bitmap is drawn again each time the
        // page's view is rebuilt.
        BarcodeBitmapTask(view.findViewById<ImageView>(R.id.barcode), Color.BLACK, barcodeCard.type, barcodeCard.value).execute()
    }

    companion object {
        fun newInstance(card: BarcodeCard): BarcodeCardMobilePayFragment {
            return BarcodeCardMobilePayFragment().apply {
                arguments = Bundle().apply { putParcelable(BARCODE_CARD_KEY, card) }
            }
        }
    }
}
