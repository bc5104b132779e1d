/*
 * Shows a pull-to-refresh list of favourite deals for the login id passed in its arguments.
 * onViewCreated binds the views, adapter and service. onStart begins a load and onStop disposes
 * it, and a swipe cancels the load and starts another. Each load asks the activity for a location
 * and fetches deals with or without one, showing a spinner meanwhile. It then either renders the
 * rows or routes the error.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.FavoriteDealsResponse
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealRow
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.eaglerewards.R
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.share.ShareException
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class FavoriteDealsFragment : Fragment() {
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorTextView: TextView
    private lateinit var dealsService: DealFavoritesService
    /**
     * Subscription of the load in flight. It is replaced on every start or refresh and disposed on
     * stop, so a load cut off here delivers no rows or errors.
     */
    private lateinit var onStartDisposable: Disposable

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_fragment, container, false)

        return view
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

        dealsService = AllPointRewardsApplication.instance.apiRetrofit.create(DealFavoritesService::class.java)

        // Disposing first keeps an older request from rendering after the newer one.
        swipeRefreshLayout.setOnRefreshListener {
            onStartDisposable.dispose()
            onStartDisposable = loadDeals()
        }
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }

        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    private fun loadDeals(): Disposable {
        val activity = requireActivity()
        val loginId: String = arguments?.getString("LOGIN_ID")!!

        // The hosting activity must implement LocationMixinProvider or the cast throws. If no
        // location comes back, the Maybe.none() default still lets the fetch run, with null
        // coordinates.
        return (requireActivity() as LocationMixinProvider).askLocationMaybe()
            .toSingle(Maybe.none())
            .flatMap { fetchDeals(loginId, it) }
            .compose(sideEffects(
                { swipeRefreshLayout.isRefreshing = true },
                { swipeRefreshLayout.isRefreshing = false }
            ))
            .subscribe(
                { showDeals(it) },
                { showError(activity, it) })
    }

    private fun fetchDeals(loginId: String, location: Maybe<Location>): Single<FavoriteDealsResponse> {
        return fetchFavoriteDeals(
            this,
            dealsService,
            loginId,
            location.valueOrNull()
        )
    }

    /**
     * The layout manager state is saved before setItems and restored after, so the scroll position
     * survives a refresh. Null entries are dropped, so deals [a, null, b] give two rows, and a
     * null list shows an empty list rather than an error.
     */
    private fun showDeals(find: FavoriteDealsResponse) {
        val layoutManager = recyclerView.layoutManager
        val savedRecyclerLayoutState = layoutManager?.onSaveInstanceState()
        val newItems: List<DealRow> = (find.deals?.filterNotNull() ?: emptyList()).map { DealRow(it) }
        universalListAdapter.setItems(newItems)
        layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState)
        errorTextView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showError(activity : FragmentActivity, throwable : Throwable?) {
        // A null throwable becomes a ShareException. A DialogException is shown in the error text
        // in place of the list and mapped to none, so it goes no further; any other throwable is
        // kept.
        val error : Maybe<Throwable> = Maybe.just(throwable ?: ShareException())
            .valueOrNull()
            ?.let { throwableMaybe ->
                when (throwableMaybe) {
                    is DialogException -> {
                        errorTextView.text = throwableMaybe.message
                        errorTextView.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE

                        Maybe.none()
                    }
                    else -> Maybe.just(throwableMaybe)
                }
            }
            ?: Maybe.none()

        // Only errors kept above reach the activity's combined handler, and for them the list's
        // visibility is left as it was.
        val errorHandler = activity.combinedErrorHandler()
        error.valueOrNull()
            ?.let { errorHandler(it) }
            ?: Maybe.none()
    }
}
