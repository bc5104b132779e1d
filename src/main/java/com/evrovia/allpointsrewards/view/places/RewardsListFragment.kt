/*
 * Shows a pull-to-refresh list of rewards, sent with the retailer id from the fragment arguments
 * and with the user's location when one is available. The lifecycle matches the deals list: views
 * are wired in onViewCreated, and onStart calls loadRewards. The one subscription in
 * onStartDisposable is disposed in onStop and replaced on refresh. A missing location does not
 * stop the load, because the request is then sent without coordinates. The request is posted by
 * hand as JSON, and the reply is parsed with the shared Gson instance before its error check.
 */
package com.evrovia.allpointsrewards.view.places

import android.app.Activity
import android.location.Location
import android.net.Uri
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
import com.evrovia.allpointsrewards.model.RewardListResponse
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.toRewardRows
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import app.error.handling.combinedErrorHandler
import app.api.ApiConfig
import app.share.ShareException
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.maybe.Maybe
import app.maybe.valueOrNull
import okhttp3.MediaType
import okhttp3.RequestBody

class RewardsListFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var errorTextView: TextView

    /**
     * Assigned in onStart. It is disposed in onStop and by reloadRewards before being replaced.
     */
    private lateinit var onStartDisposable: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.allreward_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        onStartDisposable = loadRewards()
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
        swipeRefreshLayout.setOnRefreshListener { reloadRewards() }
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    private fun reloadRewards() {
        // Cancels the running request before starting a new one, so only the latest result updates
        // the list.
        onStartDisposable.dispose()
        onStartDisposable = loadRewards()
    }

    private fun loadRewards(): Disposable {
        val activity = requireActivity()

            // The two lambdas given to sideEffects set and clear the refresh indicator. A success
            // fills the list, and any error goes to handleRewardsError.
            return requestRewardsForActivity(activity)
                .compose(sideEffects(
                    { swipeRefreshLayout.isRefreshing = true },
                    { swipeRefreshLayout.isRefreshing = false }))
                .subscribe(
                    { showRewards(it) },
                    { handleRewardsError(activity, it) })
    }

    private fun requestRewardsForActivity(activity: Activity): Single<RewardListResponse> {
        // The cast requires the activity to implement LocationMixinProvider. An empty location
        // Maybe becomes Maybe.none() through toSingle's default, so a missing location still
        // produces a value and the fetch goes ahead.
        return (activity as LocationMixinProvider).askLocationMaybe()
            .toSingle(Maybe.none())
            .flatMap { fetchRewardsForLocation(it) }
    }

    private fun fetchRewardsForLocation(location: Maybe<Location>): Single<RewardListResponse> {
        return postRewardListForLocation(location.valueOrNull())
    }

    private fun postRewardListForLocation(location: Location?): Single<RewardListResponse> {

        // The endpoint path is appended directly to ApiConfig.baseUrl, so the base URL must
        // already end with a path separator.
        val uri = Uri.parse(ApiConfig.baseUrl + "RewardsService.svc/GetTypeWiseRewardList")

        // With no location, both latitude and longitude are null and reach RewardRequest as null.
        val latitude = location?.latitude?.toString()

        val longitude = location?.longitude?.toString()

        // The retailer argument is passed through nullIfBlank before it is sent; an absent
        // argument gives null.
        val appRetailerId: String? = arguments?.getString("AppRetailerId")?.nullIfBlank()

        val rewardRequest = RewardRequest(
            longitude = longitude,
            latitude = latitude,
            retailerValue = appRetailerId
        )

        // The body is the toJson form of the request, sent as UTF-8 JSON. The raw reply is parsed
        // into RewardListResponse, and that response is then checked for an error.
        return postRequestAsync(
            uri,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(rewardRequest))
        )
            .map { gsonInstance.fromJson(it, RewardListResponse::class.java) }
            .flatMap { checkRewardListError(it) }
    }

    /**
     * This is the same check the deals request uses: the response goes to getOniErrorSingle, and
     * the Single that call returns becomes the result.
     */
    private fun checkRewardListError(response: RewardListResponse) =
        response.getOniErrorSingle()

    private fun showRewards(rewardsTypeResponse: RewardListResponse) {
        val arguments = this.arguments
        // toRewardRows receives the raw argument here, while the request used the nullIfBlank form
        // of the same value.
        val rewards = toRewardRows(rewardsTypeResponse, arguments?.getString("AppRetailerId"))
        universalListAdapter.setItems(rewards)
        errorTextView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    // Dialog errors are shown in the error view; any other error goes to the default handler.
    private fun handleRewardsError(activity: FragmentActivity, e: Throwable?) {
        // A null error is replaced by a ShareException. A dialog error switches the screen to the
        // error text and goes no further.
        val unhandledError = Maybe.just(e ?: ShareException()).valueOrNull()?.let { error ->
            if (error is DialogException) {
                errorTextView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE

                errorTextView.text = error.message
                Maybe.none()
            } else {
                Maybe.just(error)
            }
        } ?: Maybe.none()

        val errorHandler = activity.combinedErrorHandler()
        // Any other error is passed to the activity's combined error handler. The value of the
        // expression is unused.
        unhandledError.valueOrNull()?.let(errorHandler) ?: Maybe.none()
    }

}
