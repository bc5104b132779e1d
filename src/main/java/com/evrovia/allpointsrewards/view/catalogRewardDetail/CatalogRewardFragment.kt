/*
 * Holds a retained fragment that fetches catalog reward details through a Retrofit service and
 * publishes each outcome as an Either of an error or a location paired with its response. Each
 * call to requestRewardDetail pushes one request Observable into a publish subject. switchOnNext
 * follows only the newest of these and drops any earlier request still in flight. Results are
 * forwarded into a behavior subject, which replays the last one to late subscribers. onCreate must
 * run before either public method, because it sets the lateinit subjects.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.model.CatalogRewardsService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class CatalogRewardFragment : Fragment() {

    private lateinit var rewardsService: CatalogRewardsService
    /**
     * Carries one Observable per request, and switchOnNext unsubscribes from the previous one as
     * soon as a newer one arrives.
     */
    private lateinit var catalogRewardRequestsSubject: PublishSubject<Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>>>
    /**
     * Keeps the latest result so a subscriber that attaches after the fetch finished still
     * receives it.
     */
    private lateinit var catalogRewardResultBehaviorSubject: BehaviorSubject<Either<Throwable, Pair<Location, CatalogRewardsResponse>>>
    private lateinit var onCreateDisposable: Disposable

    private fun wrapSuccess(
        location: Location,
        rewards: CatalogRewardsResponse
    ): Either<Throwable, Pair<Location, CatalogRewardsResponse>> {
        return Either.right(Pair(location, rewards))
    }

    private fun wrapError(error: Throwable): Either<Throwable, Pair<Location, CatalogRewardsResponse>> {
        return Either.left(error)
    }

    /**
     * onErrorReturn turns a failed fetch into a Left value, so the error does not end the shared
     * switched stream and later requests still get through.
     */
    fun requestRewardDetail(rewardId: String, location: Location) {
        catalogRewardRequestsSubject.onNext(
            fetchRewards(rewardId, location)
                .map { wrapSuccess(location, it) }
                .onErrorReturn { wrapError(it) }
                .toObservable()
        )
    }

    /**
     * New subscribers get the most recent result at once, if there is one, and then every later
     * one.
     */
    fun getCatalogRewardResults(): Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>> {
        return catalogRewardResultBehaviorSubject
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the subjects, the subscription and any in-flight request
        // alive across configuration changes.
        retainInstance = true

        val apiRetrofit = AllPointRewardsApplication.instance.apiRetrofit
        rewardsService = apiRetrofit.create(CatalogRewardsService::class.java)

        catalogRewardRequestsSubject = PublishSubject.create()
        catalogRewardResultBehaviorSubject = BehaviorSubject.create()

        // Only the latest request's result is forwarded to the behavior subject
        onCreateDisposable = Observable
            .switchOnNext(catalogRewardRequestsSubject)
            .subscribe(catalogRewardResultBehaviorSubject::onNext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This only stops forwarding to the behavior subject; neither subject is completed.
        onCreateDisposable.dispose()
    }

    private fun fetchRewards(
        rewardId: String,
        location: Location
    ): Single<CatalogRewardsResponse> {
        // When no login is stored, this is null, and the request still goes out with the orEmpty
        // fallback as the login id.
        val cardNumber = LoginSession.storedLoginId?.string

        return rewardsService.getRewards(
            loginId = cardNumber.orEmpty(),
            id = rewardId,
            latitude = "${location.latitude}",
            longitude = "${location.longitude}",
            accuracy = "${location.accuracy}"
        )
            .compose(fragmentConnectivityTransformer())
    }
}
