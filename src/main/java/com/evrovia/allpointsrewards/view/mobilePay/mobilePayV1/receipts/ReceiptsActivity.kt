/*
 * Loads the user's mobile-pay fuel transactions and shows them as receipts. onCreate sets up the
 * toolbar and connectivity mixins and creates the Zipline service from the application's Retrofit.
 * It then runs one chain: stored Zipline instances become transactions, those are sent in a single
 * results request, and the response is built into ReceiptItems. The chain ends on the main thread,
 * either fading out the spinner and installing ReceiptListAdapter, or showing an error handler
 * that finishes the activity on dismiss. The subscription is held in disposable and disposed in
 * onDestroy.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.SaleItem
import com.evrovia.allpointsrewards.model.Transaction
import com.evrovia.allpointsrewards.model.TransactionResults
import com.evrovia.allpointsrewards.model.TransactionResultsResponse
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import com.evrovia.allpointsrewards.model.getZiplineInstances
import com.evrovia.allpointsrewards.model.getZiplineStore
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayException
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.eaglerewards.R

import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.toMaybe
import app.maybe.valueOrNull
import app.share.ShareException

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class ReceiptsActivity : BaseActivity(), ToolbarHost, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin

    /**
     * Assigned in onCreate and disposed in onDestroy, so the result is not delivered to a
     * destroyed activity.
     */
    private lateinit var disposable: Disposable
    private lateinit var ziplineService: ZiplineService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipts)

        val app = this.application as AllPointRewardsApplication
        ziplineService = app.ziplineRetrofit.create(ZiplineService::class.java)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            title = getString(R.string.receipts_title)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { navigateBack(it) }
        connectivityMixin = ConnectivityMixin(this)

        disposable = getZiplineInstances()
            .map { it.toTransactions() }
            .subscribeOn(Schedulers.io())
            .flatMap { loadTransactionResults(it) }
            .map { buildReceiptList(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showReceipts(it) }, { showLoadError(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    private fun navigateBack(v: View) {
        onBackPressed()
    }

    private fun List<ZiplineInstance>.toTransactions(): List<Transaction> {
        // Each stored instance yields one Transaction from its session id and token.
        return map { Transaction(it.sessionId, it.token) }
    }

    private fun loadTransactionResults(transactionList: List<Transaction>): Single<TransactionResultsResponse> {
        val body = TransactionResults(transactionList)
        return fetchResults(body)
    }

    /**
     * The request goes through connectivityTransformer, and the error check then turns a failed
     * response into an error for the subscriber's error branch.
     */
    private fun fetchResults(body: TransactionResults): Single<TransactionResultsResponse> = ziplineService
        .getTransactionResults("", body)
        .compose(connectivityTransformer())
        .flatMap { checkResponseError(it) }

    // Only a response carrying an error object with ID 0 counts as a success
    private fun checkResponseError(response: TransactionResultsResponse): Single<TransactionResultsResponse> {
        // A missing error object also fails, because null == 0 is false. For example, error = null
        // gives a PayException with the generic message.
        return if (response.error?.ID == 0) {
            Single.just(response)
        } else {
            val errorMsg: String = response.error?.message ?: getString(R.string.something_went_wrong_message)
            Single.error(PayException(errorMsg))
        }
    }

    private fun buildReceiptList(response: TransactionResultsResponse): Maybe<List<ReceiptItem>> {
        // Results are shown in reverse server order. Results without a fuel transaction are
        // dropped, and a null results list gives Maybe.none.
        return response.transactionResults
            ?.reversed()
            ?.mapNotNull { result ->
                result.fuelTransactionResult?.let {
                    // With sale items present, each becomes a row and a Total row is added. For
                    // example, amounts 20.0 and 5.5 give three rows, the last being 25.5. Without
                    // sale items, both items and total are null, so the card shows no total and no
                    // nested list.
                    val (items, total) = it.salesItems?.let { items ->
                        val total = items.sumSaleItems()
                        val lineItems =
                            items.map { item -> ReceiptLineItem(item.description, item.amount,
                                it.currencyType
                            ) }
                        val totalLine = ReceiptLineItem(getString(R.string.total), total, it.currencyType)
                        listOf(lineItems, listOf(totalLine)).flatten() to total
                    } ?: null to null
                    // An unknown store ID gives an empty name and address.
                    val placeData = getZiplineStore(it.storeID)
                    ReceiptItem(placeData?.name ?: "", placeData?.address ?: "",
                        it.transactionDate, total, it.currencyType,
                        """
                                ${getString(R.string.mobile_pay_card_name)}
                                ${getString(R.string.npc_auth_number, it.npcApprovalCode)}
                                ${getString(R.string.transaction_id, it.transactionID)}
                                ${getString(R.string.pump_number, it.pumpID)}""".trimIndent(),
                        receiptLineItems = items
                    )
                }
            }?.toMaybe() ?: Maybe.none()
    }

    /**
     * The adapter is only set in onAnimationEnd, after the spinner's fade, so the list's slide-in
     * window starts then.
     */
    private fun showReceipts(r: Maybe<List<ReceiptItem>>) {
        // An empty Maybe is shown as an empty list, so the no-receipts view fades in.
        val items = r.valueOrNull() ?: emptyList()
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        findViewById<ProgressBar>(R.id.receiptLoading).let {
            it.animate()
                .setDuration(shortAnimTime.toLong())
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<ProgressBar>(R.id.receiptLoading).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.receipts).adapter = ReceiptListAdapter(this@ReceiptsActivity,
                            findViewById(R.id.receipts), items)
                    }
                })
        }
    }

    private fun showLoadError(throwable: Throwable?) {
        // A null throwable is replaced with ShareException, so the handler always receives a
        // Throwable.
        val result = Maybe.just(throwable ?: ShareException())
        val handler = combinedErrorHandler(onDismiss = { finish() })
        result.valueOrNull()?.let(handler) ?: Maybe.none()
    }

    /**
     * A null list sums to 0.0. Each SaleItem's first component is taken as the amount.
     */
    private fun ArrayList<SaleItem>?.sumSaleItems(): Double {
        var total = 0.0
        this?.forEach { (amount) -> total += amount }
        return total
    }

    companion object {
        /**
         * Built from the application instance rather than an activity context, so callers need no
         * Context.
         */
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, ReceiptsActivity::class.java)
    }
}
