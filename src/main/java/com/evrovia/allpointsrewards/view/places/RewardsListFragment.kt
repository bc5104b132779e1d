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
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.httpPostUriSingle
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.RewardRowMapper
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffectsSingleTransformer
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import lib.core.base.handlers.defaultErrorHandler
import app.api.ApiConfig
import lib.core.base.platform.errors.GenericErrorException
import lib.core.base.platform.location.HasLocationMixin
import lib.core.base.platform.location.getOptionalLocationWithRequirements
import app.maybe.Maybe
import lib.core.base.util.optional.toNullable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Lists rewards, optionally narrowed by the "AppRetailerId" argument; unlike the deals list it
 * still loads when no location is available.
 */
class RewardsListFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var errorTextView: TextView

    /**
     * Holds the current load from onStart or a refresh; it is always disposed before being
     * replaced.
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
        onStartDisposable.dispose()
        onStartDisposable = loadRewards()
    }

    private fun loadRewards(): Disposable {
        // Captured before subscribing so the error callback still has an activity even if the
        // fragment is detached by then.
        val activity = requireActivity()

            return requestRewardsForActivity(activity)
                .compose(sideEffectsSingleTransformer(
                    { swipeRefreshLayout.isRefreshing = true },
                    { swipeRefreshLayout.isRefreshing = false }))
                .subscribe(
                    { showRewards(it) },
                    { handleRewardsError(activity, it) })
    }

    private fun requestRewardsForActivity(activity: Activity): Single<RewardListResponse> {
        return (activity as HasLocationMixin).getOptionalLocationWithRequirements()
            .toSingle(Maybe.empty())
            .flatMap { fetchRewardsForLocation(it) }
    }

    private fun fetchRewardsForLocation(location: Maybe<Location>): Single<RewardListResponse> {
        return postRewardListForLocation(location.toNullable())
    }

    private fun postRewardListForLocation(location: Location?): Single<RewardListResponse> {

        val uri = Uri.parse(ApiConfig.IPADDRESSFORWEB + "RewardsService.svc/GetTypeWiseRewardList")

        // Null when there is no location, which leaves latitude and longitude unset in the
        // request.
        val latitude = location?.latitude?.toString()

        val longitude = location?.longitude?.toString()

        val retailerId = AllPointRewardsApplication.getContext().getRetailerValue()

        // A blank argument is turned into null, so an empty id is treated the same as no id.
        val appRetailerId: String? = arguments?.getString("AppRetailerId")?.nullIfBlank()

        val rewardRequest = RewardRequest(
            AllPointsRewardId = "4",
            ReferenceID = retailerId,
            longitude = longitude,
            latitude = latitude,
            AppRetailerId = appRetailerId
        )

        // The body is the request serialized to UTF-8 JSON; the reply is parsed with the shared
        // Gson instance, then any server error it carries fails the Single.
        return httpPostUriSingle(
            uri,
            rewardRequest.toJson().toRequestBody("application/json; charset=utf-8".toMediaType())
        )
            .map { gsonInstance.fromJson(it, RewardListResponse::class.java) }
            .flatMap { checkRewardListError(it) }
    }

    private fun checkRewardListError(response: RewardListResponse) =
        response.oniErrorSingle

    private fun showRewards(rewardsTypeResponse: RewardListResponse) {
        val arguments = this.arguments
        // The raw argument is passed here without the blank-to-null step used for the request.
        val rewards = RewardRowMapper.toRewardRows(rewardsTypeResponse, arguments?.getString("AppRetailerId"))
        universalListAdapter.setItems(rewards)
    }

    // Dialog errors are shown in the error view; any other error goes to the default handler.
    private fun handleRewardsError(activity: FragmentActivity, e: Throwable?) {
        // A null throwable is replaced by GenericErrorException so the default handler always gets
        // an error to report.
        val unhandledError = Maybe.of(e ?: GenericErrorException()).toNullable()?.let { error ->
            if (error is DialogException) {
                errorTextView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE

                errorTextView.text = error.message
                Maybe.empty<Throwable>()
            } else {
                Maybe.of(error)
            }
        } ?: Maybe.empty()

        val errorHandler = activity.defaultErrorHandler()
        unhandledError.toNullable()?.let(errorHandler) ?: Maybe.empty()
    }

}
