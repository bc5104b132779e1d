/*
 * Shows one claimed reward (image, title, description, barcodes and HTML text blocks) while a
 * countdown runs for the claim window. The ClaimData and analytics identifiers arrive as fragment
 * arguments. onCreate reads the ClaimData, and onViewCreated binds the views, logs a view_item
 * event, maximises brightness, keeps the screen on and starts the timer. When the timer finishes
 * it restores the window and sets timerFinished, and the expiry dialog then appears either
 * straight away if ClaimActivity is in the foreground or on the next onResume.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.claimScreen.barcode.BarcodeListAdapter
import com.evrovia.allpointsrewards.view.clearKeepScreenOn
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.formatLocalizedDate
import com.evrovia.allpointsrewards.view.keepScreenOn
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.parseUtcDateOrNull
import com.evrovia.allpointsrewards.view.resetBrightness
import com.evrovia.allpointsrewards.view.setMaxBrightness
import com.evrovia.eaglerewards.R
import java.util.concurrent.TimeUnit

class ClaimFragment : Fragment() {
    private var timer: CountDownTimer? = null
    private lateinit var dealImageView: ImageView
    private lateinit var dealTitleView: TextView
    private lateinit var dealDescriptionView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var timerView: TextView
    private lateinit var cashierInstructionsView: TextView
    private lateinit var moreInfoView: TextView
    private lateinit var moreInfoHeaderView: TextView
    private lateinit var finePrintView: TextView
    private lateinit var finePrintHeaderView: TextView
    private lateinit var serverTimeView: TextView
    private var claimData: ClaimData? = null
    /**
     * Set only in the timer's onFinish; until then onExpired does nothing, so ordinary resumes
     * show no dialog.
     */
    private var timerFinished = false

    /**
     * Runs from onResume and onFinish. After expiry it shows a non-cancelable dialog whose OK
     * button finishes the activity. It then swaps itself for an empty lambda, so later resumes or
     * calls never show the dialog again.
     */
    var onExpired: () -> Unit = {
        if (timerFinished) {
            activity?.let {
                AlertDialog.Builder(it)
                    .setTitle(it.getString(R.string.coupon_expired))
                    .setMessage(it.getString(R.string.expired_dialog_message))
                    .setPositiveButton(it.getString(R.string.ok)) { _, _ -> it.finish() }
                    .setCancelable(false)
                    .create()
                    .show()
            }
            onExpired = {}
        }
    }

    companion object ClaimFragmentFactory {
        /**
         * These argument keys must match the ones read in onCreate and onViewCreated.
         */
        fun newInstance(claimData: ClaimData, claimType: String?, claimId: String?, catalogId: String?) =
            ClaimFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("claimData", claimData)
                    putString("claimType", claimType)
                    putString("claimId", claimId)
                    putString("catalogId", catalogId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no ClaimData was passed, claimData stays null: every text view gets null and the
        // timer falls back to its 5-minute default.
        arguments?.getParcelable<ClaimData>("claimData")?.let {
            claimData = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_claim, container, false)
    }

    override fun onDestroyView() {
        // Cancelling stops onFinish from running after the views are gone, since it writes
        // timerView and calls requireActivity.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Covers expiry that happened while the activity was not in the foreground.
        onExpired()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dealImageView = view.findViewById(R.id.dealImage)
        dealTitleView = view.findViewById(R.id.dealTitle)
        dealDescriptionView = view.findViewById(R.id.dealDescription)
        recyclerView = view.findViewById(R.id.recyclerView)
        timerView = view.findViewById(R.id.timer)
        cashierInstructionsView = view.findViewById(R.id.cashierInstructions)
        moreInfoView = view.findViewById(R.id.moreInfo)
        moreInfoHeaderView = view.findViewById(R.id.moreInfoHeader)
        finePrintView = view.findViewById(R.id.finePrint)
        finePrintHeaderView = view.findViewById(R.id.finePrintHeader)
        serverTimeView = view.findViewById(R.id.serverTime)

        val analytics = AllPointRewardsApplication.instance.firebaseAnalytics

        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, arguments?.getString("claimId"))
            putString(FirebaseAnalytics.Param.ITEM_NAME, claimData?.title)
            putString("item_description", claimData?.description)
            putString("claim_type", "instore_barcode")
            arguments?.getString("catalogId")?.let {
                putString("catalog_id", it)
            }
            // A null or unrecognised claimType is logged as an empty category.
            putString(
                FirebaseAnalytics.Param.ITEM_CATEGORY,
                when (arguments?.getString("claimType")) {
                    "Deal" -> "deal"
                    "Catalog Reward" -> "catalog_reward"
                    "Sweepstakes Deal" -> "sweepstakes_deal"
                    "Game Deal" -> "game_deal"
                    "Reward" -> "reward"
                    else -> ""
                }
            )
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "claim")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)

        GlideLoader.with(this)
            .loadFromString(ensureHttpsScheme(claimData?.image?.url)?.nullIfBlank())
            .into(dealImageView)
        dealTitleView.text = claimData?.title
        dealDescriptionView.text = claimData?.description
        // Only barcode items with a recognised type are shown
        recyclerView.adapter = BarcodeListAdapter(
            requireContext(),
            claimData?.barcodeItems?.filter { BarcodeType.fromType(it?.type) != null }?.toTypedArray()
        )
        // A null claimTimeMinutes gives 5 minutes, i.e. 300000 ms.
        val millis =
            TimeUnit.MINUTES.toMillis(claimData?.claimTimeMinutes?.toLong() ?: 5)

        // The extra second offsets truncation. Ticks read slightly under the full total and
        // toSeconds rounds down, so a 301000 ms total first shows about 300 s, "05:00".
        val totalTimeMillis = millis + (1000)

        val window = requireActivity().window
        // Both window changes stay in place until onFinish resets them.
        window.setMaxBrightness()
        window.keepScreenOn()

        timer = object : CountDownTimer(totalTimeMillis, 1000) {
            override fun onFinish() {
                timerFinished = true
                timerView.text = formatTime(0)
                // Null when the host is not a ClaimActivity. In that case onFinish shows no dialog
                // and only onResume can show it.
                val claimActivity = activity as? ClaimActivity
                val window = requireActivity().window
                window.resetBrightness()
                window.clearKeepScreenOn()
                claimActivity?.dialog?.dismiss()
                // When the activity is in the background, timerFinished is already true, so the
                // next onResume shows the dialog.
                if (claimActivity?.isInForeground == true) onExpired()
            }

            override fun onTick(millisUntilFinished: Long) {

                timerView.text = formatTime(millisUntilFinished)
            }
        }
        timer?.start()

        // A blank or null text hides both this view and its header. Other text is parsed as HTML
        // with clickable links, using flag 0 (legacy mode) on API 24 and up.
        fun TextView.bindHtmlText(textHeaderView: TextView?, text: String?) {
            if (!text.isNullOrBlank()) {
                movementMethod = LinkMovementMethod.getInstance()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setText(Html.fromHtml(text, 0))
                } else {
                    setText(Html.fromHtml(text))
                }
            } else {
                textHeaderView?.visibility = View.GONE
                visibility = View.GONE
            }
        }
        // Cashier instructions have no header view to hide.
        cashierInstructionsView.bindHtmlText(null, claimData?.cashierInstructions)
        moreInfoView.bindHtmlText(moreInfoHeaderView, claimData?.details?.moreInfo)
        finePrintView.bindHtmlText(finePrintHeaderView, claimData?.details?.finePrint)

        // A null or unparseable serverTime leaves the text null. Otherwise the date is formatted
        // like "Monday, Jan 6 3:05 PM" and inserted into the claimed_on string.
        serverTimeView.text =
            parseUtcDateOrNull(claimData?.serverTime)?.let { date ->
                requireContext().formatLocalizedDate(
                    "EEEE, MMM d h:mm a", date
                ).let { getString(R.string.claimed_on, it) }
            }
    }

    /**
     * Milliseconds are truncated to whole seconds before formatting. For example, 65900 ms becomes
     * 65 s, which shows as "01:05".
     */
    fun formatTime(timerInMs: Long): String {
        return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timerInMs))
    }
}
