/*
 * Shows one retailer's rewards in a pull-to-refresh list. onViewCreated finds the views, creates
 * the service and attaches the adapter. onStart clears the old state and starts a load, onStop
 * disposes it, and a refresh disposes the load and starts a new one. A load asks the host activity
 * for a location and fetches the rewards. It then either fills the list or shows an error text and
 * empties the list. onViewCreated must run before onStart, because onStart uses the views and
 * adapter that onViewCreated assigns.
 */
package com.evrovia.allpointsrewards.view.places

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.error.handling.combinedErrorHandler
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.rx.partial
import app.share.ShareException
import com.evrovia.allpointsrewards.model.MyRewardResponse
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.eaglerewards.R
import io.reactivex.disposables.Disposable

/**
 * Lists the user's rewards for one retailer, with pull-to-refresh.
 */
class MyRewardsFragment : Fragment() {
    /**
     * View-layer dependencies
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorTextView: TextView

    /**
     * Built in onViewCreated from the application's Retrofit instance and used by every load.
     */
    private lateinit var rewardsService: RewardsService

    // State initialized by [onStart] and [onViewCreated]
    private lateinit var onStartDisposable: Disposable
    /**
     * onStartDisposable is assigned only in onStart, so onStop and a refresh depend on onStart
     * having run first.
     */
    private lateinit var universalListAdapter: RowAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.myreward_fragment, container, false)

    }

    override fun onStart() {
        super.onStart()

        // Clear any previous state when activity is re-started
        errorTextView.visibility = View.GONE
        // Drops the rows from the previous start, so stale rewards are not shown while the new
        // request runs.
        universalListAdapter.setItems(listOf())

        // Make the API request & begin displaying a the retrieved rewards
        onStartDisposable = loadRewards()
    }

    override fun onStop() {
        super.onStop()

        // Kill any non-complete API requests
        onStartDisposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        errorTextView = view.findViewById(R.id.error_text_view)

        rewardsService = AllPointRewardsApplication.instance.apiRetrofit.create(
            RewardsService::class.java
        )

        swipeRefreshLayout.setOnRefreshListener { onRefreshRequested() }
        // The color scheme is set only while the fragment has a context.
        context?.let { context ->
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
        }

        val ri = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        recyclerView.addItemDecoration(ri)

        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter

    }


    private fun onRefreshRequested() {

        // Disposing first leaves only one active load. Otherwise an older response could arrive
        // after the newer one and overwrite it.
        onStartDisposable.dispose()
        onStartDisposable = loadRewards()
    }

    /**
     * Returns the subscription so that onStop and a refresh can cancel it. The callbacks given to
     * sideEffects turn the refresh indicator on when the load subscribes and off when it finishes.
     */
    private fun loadRewards(): Disposable {
        // requireActivity throws if the fragment is detached. The activity must also implement
        // LocationMixinProvider, or the cast below throws ClassCastException.
        val partialApplicationActivity = this.requireActivity()


        // Both arguments are required; `!!` throws if either is missing, so the fragment has to be
        // created through newInstance.
        val loginId = arguments?.getString(loginIdKey)!!
        val programRetailerId = arguments?.getString(programRetailerIdKey)!!

        // Without a known location the rewards are requested without coordinates
        return (partialApplicationActivity as LocationMixinProvider).askLocationMaybe().defaultIfEmpty(Maybe.none())
            .flatMapSingle {
                // valueOrNull turns Maybe.none into a null location, which fetchRewards passes on
                // as null coordinates.
                fetchRewards(
                   this, rewardsService, loginId, it.valueOrNull(), programRetailerId
                )
            }
            .compose(sideEffects(
                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                onFinish = { swipeRefreshLayout.isRefreshing = false }
            ))
            .subscribe({ showRewards(programRetailerId, it) },
                { showError(partialApplicationActivity, it) })
    }

    /**
     * Shows the retrieved rewards while keeping the list's scroll position.
     */
    private fun showRewards(programRetailerId: String, myReward: MyRewardResponse) {

        // A null rewardItems list becomes an empty list, so the adapter simply shows no rows.
        val myRewards = myReward.rewardItems?.toList().orEmpty()
         // The scroll state must be saved before setItems replaces the rows and restored after it.
         // Otherwise the list could jump to the top on each refresh.
         val savedScrollPosition =  recyclerView.layoutManager?.onSaveInstanceState()

        // partial binds programRetailerId as the first constructor argument. For example, items
        // [a, null, b] become two rows: MyRewardItemRow(id, a) and MyRewardItemRow(id, b).
        val rows = myRewards.filterNotNull().map((::MyRewardItemRow).partial(programRetailerId))
        universalListAdapter.setItems(rows)

        recyclerView.layoutManager?.onRestoreInstanceState(savedScrollPosition)

        // Hides any error text left over from an earlier failed load.
        errorTextView.visibility = View.GONE
    }

    /**
     * Shows a [DialogException] directly in [errorTextView]; any other error is passed to [combinedErrorHandler],
     * whose message is shown in [errorTextView] as well. Either way the list is cleared.
     */
    private fun showError(partialApplicationActivity: FragmentActivity, it: Throwable?) {
        // A null throwable is replaced by a ShareException. A DialogException is shown here and
        // yields none. Any other error is kept for the combined handler below.
        val unhandledError = Maybe.just(when (it) { null -> ShareException(); else -> it }).valueOrNull()?.let { error ->
            if (error is DialogException) {
                errorTextView.text = error.message
                errorTextView.visibility = View.VISIBLE

                universalListAdapter.setItems(listOf())
                Maybe.none()
            } else {
                Maybe.just(error)
            }
        } ?: Maybe.none()

        // The callback shows the handler's message and empties the list, in the same way as the
        // DialogException branch; its second parameter is ignored.
        val errorHandler = partialApplicationActivity.combinedErrorHandler({ errorMessage, _ ->
            errorTextView.text = errorMessage
            errorTextView.visibility = View.VISIBLE

            universalListAdapter.setItems(listOf())
        })
        // The handler runs only when an error was left unhandled above.
        unhandledError.valueOrNull()?.let { error -> errorHandler.invoke(error) } ?: Maybe.none()
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
