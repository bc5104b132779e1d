/*
 * Shows a pull-to-refresh list of deals for one fixed category near the user's location.
 * onViewCreated wires the views, adapter and service. onStart then calls loadDeals, which asks the
 * activity for a location, requests deals for it, and either fills the list or routes the error.
 * The one subscription lives in onStartDisposable, which is disposed in onStop and replaced on
 * each swipe refresh. The hosting activity must implement the location mixin provider, or the cast
 * in loadDeals throws.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealRow
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.eaglerewards.R
import io.reactivex.MaybeSource
import io.reactivex.disposables.Disposable
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import app.location.LocationMixinProvider as HasLocationMixin
import app.location.askLocationRequiredMaybe as getLocationMaybeWithRequirements
import app.maybe.Maybe
import app.maybe.valueOrNull

class DealsListFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var errorTextView: TextView
    private lateinit var dealsService: DealsService

    /**
     * Assigned in onStart. onStop and reloadDeals dispose it, and both can only run after onStart
     * in the fragment lifecycle.
     */
    private lateinit var onStartDisposable: Disposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView: View = inflater.inflate(R.layout.list_fragment, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        onStartDisposable = loadDeals()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter
        errorTextView = view.findViewById<TextView>(R.id.error_text_view)!!
        // A fresh service proxy is created from the application's shared Retrofit instance each
        // time the view is created.
        dealsService = AllPointRewardsApplication.instance.apiRetrofit.create(DealsService::class.java)
        swipeRefreshLayout.setOnRefreshListener { reloadDeals() }
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    private fun reloadDeals() {
        // Disposing first cancels a load still in flight, so its late result cannot overwrite the
        // newer one.
        onStartDisposable.dispose()
        onStartDisposable = loadDeals()
    }

    private fun loadDeals(): Disposable {
        val activity = requireActivity()
        // If the location Maybe completes empty, the chain ends with neither a value nor an error,
        // so neither showDeals nor handleDealsError runs.
        return (activity as HasLocationMixin).getLocationMaybeWithRequirements()
            .flatMap {
                loadDealsForLocation(it)
            }.flatMap {
                mapDealsResponse(it)
            }.compose(sideEffectsMaybe(
                { swipeRefreshLayout.isRefreshing = true },
                { swipeRefreshLayout.isRefreshing = false }))
            .subscribe(
                { showDeals(it) },
                { handleDealsError(activity, it) }
            )
    }

    private fun loadDealsForLocation(location: Location): MaybeSource<DealsByCategoryResponse> {
        return requestDealsByCategory(
            dealsService,
            location,
            "4"
        ).toMaybe()
    }

    private fun mapDealsResponse(dealsByCategory: DealsByCategoryResponse): MaybeSource<List<DealDetailsResponse>> {
        return when (val deals = dealsByCategory.deals) {
            // A response with no deals list is turned into an error, which then reaches
            // handleDealsError like any network failure.
            null -> io.reactivex.Maybe.error(Exception(""))
            else -> io.reactivex.Maybe.just(deals)
        }
    }

    private fun showDeals(dealDetailsResponseList: List<DealDetailsResponse>) {
        // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager. Saving
        // its state before setItems and restoring it afterwards keeps the scroll position across
        // refreshes.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val recyclerViewState = layoutManager.onSaveInstanceState()
        // Null entries are dropped before each deal is wrapped in a DealRow.
        val listRows = dealDetailsResponseList.filterNotNull().map { DealRow(it) }
        universalListAdapter.setItems(listRows)
        layoutManager.onRestoreInstanceState(recyclerViewState)
        errorTextView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    // Dialog errors are shown in the error view; any other error goes to the default handler.
    private fun handleDealsError(activity: FragmentActivity, throwable: Throwable?) {
        // A null throwable is replaced by a ShareException, so the branch below always has an
        // error to inspect.
        val unhandledError = Maybe.just(throwable ?: ShareException()).valueOrNull()?.let { error ->
            if (error is DialogException) {
                errorTextView.text = error.message
                errorTextView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                Maybe.none()
            } else {
                Maybe.just(error)
            }
        } ?: Maybe.none()

        val errorHandler = activity.combinedErrorHandler()
        // Only non-dialog errors reach the activity's combined handler. The value of the whole
        // expression is discarded.
        unhandledError.valueOrNull()?.let(errorHandler) ?: Maybe.none()
    }

}
