/*
 * Builds the dashboard's list rows as a stream of load states. Each load event reads the widget
 * definitions cached in the local database and emits rows built from them, or a loading state if
 * there are none. It then fetches the widget list from the server and emits row lists that update
 * as each widget's network data arrives. Feature bar, salutation, reward status and carousel rows
 * first show locally stored data, then switch to service results, which are written back to the
 * database or preferences for the next load. The view pushes events into loadEventObserver and
 * observes rowItemsState; dispose ends the subscription made at construction.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.location.Location
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.config.isAltIdEnabled
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.model.CatalogRewardsService
import com.evrovia.allpointsrewards.model.DashboardInformation
import com.evrovia.allpointsrewards.model.DashboardInformationService
import com.evrovia.allpointsrewards.model.GetRewardDetailsService
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.getDashboardInformationSingle
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsService
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity
import com.evrovia.allpointsrewards.model.dashboard.readDashboardList
import com.evrovia.allpointsrewards.model.dashboard.saveDashboardList
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.model.v2Service.DealCategory
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.dashboard.loadstate.LoadState
import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.activityOf
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.eaglerewards.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.location.LocationException
import app.location.LocationFallbackException
import app.location.LocationMixinProvider
import app.location.LocationTimeoutException
import app.location.askLocationRequiredSingle
import app.prefs.PrefsStore
import app.either.Either
import app.items.Items
import app.nonempty.NonEmptyList
import app.maybe.Maybe as Option
import app.maybe.valueOrNull as orNull
import retrofit2.Response

class DashboardPresenter {
    /**
     * Used only by the location carousel. When null, that step fails with a plain Exception, so no
     * latest carousel row is produced.
     */
    var hasLocationMixin: LocationMixinProvider? = null
    /**
     * Supplies the activity for the user-information request and the YouTube preview string, and
     * the connectivity transformer for the deals request. With no host or no activity, user
     * information is reported as failed.
     */
    var attachedView: ConnectivityHost? = null
    /**
     * Each value starts a full reload. Because this is a PublishSubject, nothing is replayed to a
     * resubscriber.
     */
    private val loadEventSubject = PublishSubject.create<Unit>()
    /**
     * Holds the latest state, so a view that subscribes after a load still receives the current
     * rows at once.
     */
    private val dashboardRowItemsStateSubject = BehaviorSubject.create<LoadState<List<ListRow>>>()
    /**
     * Every service and DAO below is resolved from the application singleton during construction,
     * so the application must already be initialized when this presenter is created.
     */
    private val application = AllPointRewardsApplication.instance
    private val retrofit = application.apiRetrofit
    private val dashboardInformationService = retrofit.create(DashboardInformationService::class.java)
    /**
     * One pool is shared by every CarouselItem built here, so carousel rows from cache and from
     * the network reuse the same views.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private val dashboardWidgetsService = retrofit.create(DashboardWidgetsService::class.java)
    private val rewardStatusProgressService = retrofit.create(GetRewardDetailsService::class.java)
    private val rewardStatusTotalService = retrofit.create(CatalogRewardsService::class.java)
    private val v2Service = retrofit.create(V2Service::class.java)
    /**
     * These DAOs serve two roles: they read the rows shown before network data arrives, and they
     * store service results for the next load.
     */
    private val dashboardWidgetsDao = application.volatileDatabase.dashboardWidgetsDao()
    private val rewardStatusProgressDao = application.volatileDatabase.rewardStatusProgressDao()
    private val rewardStatusTotalDao = application.volatileDatabase.rewardStatusTotalDao()
    private val featuredDealsDao = application.volatileDatabase.featuredDealsDao()
    /**
     * Assigned in init. It is the only subscription this class owns.
     */
    private val loadDisposable: Disposable

    /**
     * hide() keeps callers from casting back to the subject and pushing states themselves.
     */
    val rowItemsState: Observable<LoadState<List<ListRow>>>
        get() = dashboardRowItemsStateSubject.hide()

    /**
     * Exposed as an Observer only, so callers can trigger loads but cannot subscribe to the raw
     * events.
     */
    val loadEventObserver: Observer<Unit>
        get() = loadEventSubject

    init {
        // switchMap drops the load already in progress, including its pending requests, when a new
        // event arrives. A failed database read counts as no cache. The cached list is wrapped in
        // Option so defaultIfEmpty has a non-null value to emit when nothing is stored. retry(3)
        // resubscribes to the subject after an error; the failing event is not replayed, so the
        // next load waits for a new event. A fourth error ends the stream, and later events are
        // ignored.
        loadDisposable = loadEventSubject
            .switchMap {
                dashboardWidgetsDao.readDashboardList()
                    .onErrorResumeNext(Maybe.empty())
                    .map { widgets -> Option.just(widgets) }
                    .defaultIfEmpty(Option.none())
                    .flatMapObservable { optionDatabaseWidgets ->
                        loadDashboardWidgets(optionDatabaseWidgets.orNull())
                    }
            }
            .doOnError { logException(it) }
            .retry(3)
            .subscribe(dashboardRowItemsStateSubject::onNext)
    }

    /**
     * After this, rowItemsState keeps its last state but receives no new ones.
     */
    fun dispose() {
        loadDisposable.dispose()
    }

    // Emits the rows built from the cached widgets first, then the rows built from the freshly fetched widgets.
    private fun loadDashboardWidgets(cachedWidgets: List<Dashboard>?): Observable<LoadState<List<ListRow>>> {
        // concat subscribes to the fetch only after the cached part has emitted its single state.
        // If the fetch fails but a cache exists, rows are rebuilt from the cached widgets with
        // live per-widget data. If it fails with no cache, the result is failed. For example, with
        // three cached widgets and no network, the stream emits Loaded(cached rows) and then
        // Loaded lists built from those same three widgets.
        return Observable.concat(
            cachedWidgets
                ?.let { loadCachedRows(it) }
                ?.map<LoadState<List<ListRow>>> { rows -> LoadState.loaded(rows) }
                ?.toObservable()
                ?: Observable.just<LoadState<List<ListRow>>>(LoadState.loading),
            fetchDashboardWidgets()
                .onErrorResumeNext(Function<Throwable, SingleSource<List<Dashboard>>> { error ->
                    cachedWidgets?.let { Single.just(it) } ?: Single.error<List<Dashboard>>(error)
                })
                .flatMapObservable { latestWidgets -> loadRowsFromWidgets(latestWidgets) }
                .map<LoadState<List<ListRow>>> { rows -> LoadState.loaded(rows) }
                .onErrorReturn { LoadState.failed }
        )
    }

    /**
     * The whole chain, both the request and the save, runs on the IO scheduler. A save failure is
     * ignored, and the parsed widgets are still returned.
     */
    private fun fetchDashboardWidgets(): Single<List<Dashboard>> {
        return dashboardWidgetsService.getDashboardWidgets()
            .flatMap { responseJson ->
                try {
                    // If the body is not an object, or "widgets" is missing or not an array, this
                    // throws. The catch turns that into an error of the Single. Elements for which
                    // jsonReader yields null are dropped without failing the list.
                    val widgets = responseJson.asJsonObject["widgets"].asJsonArray
                        .filterNotNull()
                        .mapNotNull { widgetElement ->
                            Dashboard.jsonReader(widgetElement)
                        }
                    Single.just(widgets)
                } catch (e: Exception) {
                    Single.error<List<Dashboard>>(e)
                }
            }
            .flatMap { dashboardWidgets ->
                dashboardWidgetsDao.saveDashboardList(dashboardWidgets)
                    .map { dashboardWidgets }
                    .onErrorReturnItem(dashboardWidgets)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds one Single per widget and zips them, so a list is produced only after all of them
     * finish, in widget order. Reward status and carousel widgets with nothing stored become none
     * and are left out. Because zip over no sources emits no list, an empty widget list maps
     * straight to an empty row list. The cast is needed because zip hands the results back
     * untyped.
     */
    private fun loadCachedRows(cachedWidgets: List<Dashboard>): Single<List<ListRow>> {
        return cachedWidgets
            .map { widget ->
                when (widget) {
                    is Dashboard.Banner -> Single.just(Option.just<ListRow>(BannerItem(widget)))
                    is Dashboard.Billboard -> Single.just(Option.just<ListRow>(BillboardItem(widget)))
                    is Dashboard.FeatureBar -> cachedFeatureBar(widget)
                        .map { featureBarItem -> Option.just(featureBarItem) }
                    is Dashboard.Salutation -> cachedSalutation(widget)
                        .map { salutationItem -> Option.just(salutationItem) }
                    is Dashboard.Registration -> Single.just(Option.just<ListRow>(RegistrationItem(widget)))
                    is Dashboard.RewardStatus -> loadRewardStatus(widget)
                        .map { rewardStatusItem -> Option.just(rewardStatusItem) }
                        .defaultIfEmpty(Option.none())
                        .toSingle()
                    is Dashboard.Carousel -> loadCarouselItem(widget)
                        .map { carouselItem -> Option.just(carouselItem) }
                        .defaultIfEmpty(Option.none())
                        .toSingle()
                }
            }
            .let { rows ->
                if (rows.isEmpty()) Single.just(emptyList<ListRow>())
                else Single.zip(rows) { items ->
                    items.asIterable()
                        .mapNotNull { item -> (item as Option<ListRow>).orNull() }
                }
            }
    }

    /**
     * The user-information request is published so the feature bar and salutation rows share one
     * request instead of making two. It is connected when the combined rows are subscribed to.
     */
    private fun loadRowsFromWidgets(widgets: List<Dashboard>): Observable<List<ListRow>> {
        // With no stored login id or no activity, a single failed state is used, and both
        // dependent rows show their failed value.
        val dashboardInformation = (LoginSession.storedLoginId?.let { loginId ->
            attachedView?.activityOf()?.let { activity ->
                activity.getDashboardInformationSingle(dashboardInformationService, loginId)
            }
                ?.map { information -> parseDashboardInformation(information) }
                ?.onErrorReturn { LoadState.failed }
                ?.toObservable()
        } ?: Observable.just<LoadState<UserInfo>>(LoadState.failed))
            .publish()

        // Every row emits its cached option first, so combineLatest emits its first list once
        // every row has one value. After that, it emits a new list whenever any row updates. For
        // example, given [Banner, RewardStatus] with nothing stored for the reward, the first list
        // is [Banner]. Once the service answers with a 200, the list becomes [Banner, reward row].
        return widgets
            .map { widget ->
                when (widget) {
                    is Dashboard.Banner -> Observable.just(Option.just<ListRow>(BannerItem(widget)))
                    is Dashboard.Billboard -> Observable.just(Option.just<ListRow>(BillboardItem(widget)))
                    is Dashboard.FeatureBar -> cachedThenLatest(
                        cachedFeatureBar(widget).toMaybe(),
                        latestFeatureBar(dashboardInformation.firstElement(), widget)
                    )
                    is Dashboard.Salutation -> cachedThenLatest(
                        cachedSalutation(widget).toMaybe(),
                        latestSalutation(dashboardInformation.firstElement(), widget)
                    )
                    is Dashboard.Registration -> Observable.just(Option.just<ListRow>(RegistrationItem(widget)))
                    is Dashboard.RewardStatus -> cachedThenLatest(
                        loadRewardStatus(widget),
                        loadRewardStatusFromService(widget)
                    )
                    is Dashboard.Carousel -> cachedThenLatest(
                        loadCarouselItem(widget),
                        loadCarouselLocationItem(widget)
                    )
                }
            }
            .let { rows ->
                if (rows.isEmpty()) Observable.just(emptyList<ListRow>())
                else Observable.combineLatest(rows) { items ->
                    items.asIterable()
                        .mapNotNull { item -> (item as Option<ListRow>).orNull() }
                }
            }
            .doOnSubscribe { dashboardInformation.connect() }
    }

    // The cached row is emitted first (or an empty option), followed by the latest row if one arrives.
    private fun cachedThenLatest(cached: Maybe<ListRow>, latest: Maybe<ListRow>): Observable<Option<ListRow>> {
        // toSingle turns an empty cached Maybe into an error, which becomes none, so each row
        // always emits exactly one initial value. Errors in the latest part are swallowed, so a
        // failed refresh leaves the cached row showing.
        return Observable.concat(
            cached.map { recyclerViewRow -> Option.just(recyclerViewRow) }
                .toSingle()
                .onErrorReturnItem(Option.none())
                .toObservable(),
            latest.map { recyclerViewRow -> Option.just(recyclerViewRow) }
                .onErrorResumeNext(Maybe.empty())
                .toObservable()
        )
    }

    private fun cachedSalutation(salutation: Dashboard.Salutation): Single<ListRow> {
        // fromCallable reads preferences at subscription time. A missing first name shows as
        // loading rather than failed.
        return Single.fromCallable<ListRow> {
            SalutationItem(
                salutation,
                PrefsStore.firstName?.let { LoadState.loaded(it) } ?: LoadState.loading
            )
        }
    }

    private fun latestSalutation(
        dashboardInformation: Maybe<LoadState<UserInfo>>,
        salutation: Dashboard.Salutation
    ): Maybe<ListRow> {
        // A Loaded state whose first name is null is shown as failed, the same as Empty.
        return dashboardInformation.map<ListRow> { name ->
            when (name) {
                LoadState.Loading -> SalutationItem(salutation, LoadState.loading)
                LoadState.Empty -> SalutationItem(salutation, LoadState.failed)
                is LoadState.Loaded -> SalutationItem(
                    salutation,
                    name.value.userFirstName?.let { LoadState.loaded(it) } ?: LoadState.failed
                )
            }
        }
    }

    private fun cachedFeatureBar(featureBar: Dashboard.FeatureBar): Single<ListRow> {
        // The reward count and both ID flags are read when subscribed. A missing stored count
        // shows as loading.
        return Single.fromCallable<ListRow> {
            FeatureBarItem(
                featureBar,
                isMobileIdEnabled,
                isAltIdEnabled,
                PrefsStore.rewardCount?.let { LoadState.loaded(it) } ?: LoadState.loading
            )
        }
    }

    private fun latestFeatureBar(
        dashboardInformation: Maybe<LoadState<UserInfo>>,
        featureBar: Dashboard.FeatureBar
    ): Maybe<ListRow> {
        // Mirrors latestSalutation, using the reward count. A Loaded state without a count is
        // shown as failed.
        return dashboardInformation.map<ListRow> { name ->
            when (name) {
                LoadState.Loading -> FeatureBarItem(
                    featureBar,
                    isMobileIdEnabled,
                    isAltIdEnabled,
                    LoadState.loading
                )
                LoadState.Empty -> FeatureBarItem(
                    featureBar,
                    isMobileIdEnabled,
                    isAltIdEnabled,
                    LoadState.failed
                )
                is LoadState.Loaded -> FeatureBarItem(
                    featureBar,
                    isMobileIdEnabled,
                    isAltIdEnabled,
                    name.value.rewardCount?.let { LoadState.loaded(it) } ?: LoadState.failed
                )
            }
        }
    }

    private fun parseDashboardInformation(dashboardInformation: DashboardInformation): LoadState<UserInfo> {
        // The name is the text of the first count entry keyed "DS_User". A null list or an absent
        // key gives null.
        val userFirstName = dashboardInformation.dashBoardCounts
            ?.firstOrNull { dashBoardCount -> dashBoardCount?.key == "DS_User" }
            ?.text
        // The count is parsed with toIntOrNull, so "5" gives 5, while "five" or a missing entry
        // gives null.
        val rewardCount = dashboardInformation.dashBoardCounts
            ?.firstOrNull { dashBoardCount -> dashBoardCount?.key == "DS_EarnedRewardCount" }
            ?.count
            ?.toIntOrNull()
        // These are written even when null. The next load's cached salutation and feature bar then
        // show loading for those values.
        PrefsStore.setFirstName(userFirstName)
        PrefsStore.setRewardCount(rewardCount)
        // Always Loaded, even when both fields are null. The row builders decide how to show the
        // nulls.
        return LoadState.loaded(UserInfo(userFirstName, rewardCount))
    }

    private fun loadCarouselItem(carousel: Dashboard.Carousel): Maybe<ListRow> {
        // Emits a carousel row from the stored featured deals. When ofOrNull gives null, or the
        // read fails, it completes empty, and the carousel shows no cached row.
        return featuredDealsDao.getAllFeaturedDeals()
            .flatMapMaybe { entities ->
                NonEmptyList.ofOrNull(entities)
                    ?.let { Maybe.just<ListRow>(CarouselItem(carousel, Either.right(it), recycledViewPool)) }
                    ?: Maybe.empty<ListRow>()
            }
            .onErrorComplete()
    }

    private fun loadCarouselLocationItem(carousel: Dashboard.Carousel): Maybe<ListRow> {
        // Location, then deals, then save, then a carousel row carrying the deals. The three
        // location exception types each become a row carrying their own string resource as a
        // message. Any other error, or an empty saved list, gives no latest row, so the cached
        // carousel stays. The last onErrorResumeNext covers an exception thrown while building the
        // message row.
        return (hasLocationMixin?.askLocationRequiredSingle() ?: Single.error<Location>(Exception()))
            .flatMap { location -> requestDealsForLocation(location) }
            .flatMapMaybe { deals -> saveFeaturedDeals(deals) }
            .map<ListRow> { deals -> CarouselItem(carousel, Either.right(deals), recycledViewPool) }
            .onErrorResumeNext(Function<Throwable, MaybeSource<ListRow>> { error ->
                val message = when (error) {
                    is LocationException -> getAppString(R.string.google_play_services_unavailable)
                    is LocationFallbackException -> getAppString(R.string.location_permission_denied)
                    is LocationTimeoutException -> getAppString(R.string.location_services_disabled)
                    else -> null
                }
                message
                    ?.let { Maybe.just<ListRow>(CarouselItem(carousel, Either.left(it), recycledViewPool)) }
                    ?: Maybe.empty<ListRow>()
            })
            .onErrorResumeNext(Maybe.empty())
    }

    private fun requestDealsForLocation(location: Location): Single<List<Deal>> {
        // The retailer id is parsed from a string resource with toInt, so a non-numeric value
        // fails the request before it is sent.
        return v2Service.getDeals(
            retailerId = getAppString(R.string.app_retailer_value).toInt(),
            includedCategories = Items.of(DealCategory.ALLDEALS),
            excludedCategories = Items.of(DealCategory.PAYATPUMP),
            latitude = location.latitude,
            longitude = location.longitude
        )
            .compose(attachedView?.connectivityTransformer())
    }

    // Replaces the stored featured deals with those that have a preview image.
    private fun saveFeaturedDeals(deals: List<Deal>): Maybe<NonEmptyList<FeaturedDealsEntity>> {
        // Only the first media entry of each deal is used. "image" takes its imageUrl, and
        // "youtube" builds a preview URL from the video id through the activity. Deals with no
        // media, another type, or no activity available are dropped.
        val dealsList = deals.mapNotNull { deal ->
            val media = deal.media?.firstOrNull()
            val imageUrl = when (media?.type) {
                "image" -> media?.imageUrl
                "youtube" -> media?.youTubeId?.let { youTubeId ->
                    attachedView?.activityOf()?.getString(R.string.youtube_preview_image, youTubeId)
                }
                else -> null
            }
            imageUrl?.let { FeaturedDealsEntity(deal.id.toString(), it) }
        }
        // The old deals are deleted before the new ones are inserted, inside the same callable on
        // the IO scheduler. If storage fails, the filtered list is still returned so it can be
        // shown.
        return Maybe.fromCallable {
            featuredDealsDao.deleteAllFeaturedDeals()
            featuredDealsDao.insertFeaturedDeals(dealsList)
        }
            .subscribeOn(Schedulers.io())
            .map { dealsList }
            .onErrorReturnItem(dealsList)
            .flatMap { savedDeals ->
                NonEmptyList.ofOrNull(savedDeals)
                    ?.let { Maybe.just(it) }
                    ?: Maybe.empty()
            }
    }

    private fun loadRewardStatus(rewardStatus: Dashboard.RewardStatus): Maybe<ListRow> {
        // Looks the reward up in the DAO that matches its type: Progress rows and Total rows come
        // from separate tables.
        val statusSingle = when (rewardStatus.type) {
            Dashboard.RewardStatus.Type.Progress -> {
                rewardStatusProgressDao.getRewardStatusProgressByRewardId(rewardStatus.rewardId)
                    .map<ListRow> { entity -> RewardStatusProgressItem(rewardStatus, entity) }
            }
            Dashboard.RewardStatus.Type.Total -> {
                rewardStatusTotalDao.getRewardStatusTotalByRewardId(rewardStatus.rewardId)
                    .map<ListRow> { entity -> RewardStatusTotalItem(rewardStatus, entity) }
            }
        }

        // A failed lookup becomes an empty Maybe, so the row is left out of the cached list
        // instead of failing it.
        return statusSingle
            .toMaybe()
            .onErrorComplete()
    }

    private fun loadRewardStatusFromService(rewardStatus: Dashboard.RewardStatus): Maybe<ListRow> {
        // Each branch maps the HTTP status to a stored result. A 404 deletes the stored row and
        // emits nothing. A 200 with every needed field stores and emits a new entity. Anything
        // else emits nothing. The final onErrorResumeNext turns request failures into empty
        // results, so the cached row stays.
        return when (rewardStatus.type) {
            Dashboard.RewardStatus.Type.Progress -> {
                rewardStatusProgressService.rewardDetailsResponse(
                    RewardRequest(
                        rewardStatus.rewardId,
                        "3",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
                    .flatMapMaybe { response: Response<RewardDetails> ->
                        val status = response.code()
                        val earnedRewardResponse = response.body()
                        when {
                            // The delete runs on the IO scheduler and completes empty. The cached
                            // row stays visible for this load, but it will be gone on the next
                            // one.
                            status == 404 -> {
                                Completable.fromCallable {
                                    rewardStatusProgressDao.deleteRewardStatusProgressByRewardId(rewardStatus.rewardId)
                                }
                                    .subscribeOn(Schedulers.io())
                                    .toMaybe<RewardStatusProgressEntity>()
                                    .onErrorResumeNext(Maybe.empty())
                            }
                            // All three fields must be non-null before the entity is built. A 200
                            // missing any of them falls through to empty.
                            status == 200 && earnedRewardResponse?.rewardTitle != null && earnedRewardResponse.earningCount != null && earnedRewardResponse.pointsRequired != null -> {
                                val entity = RewardStatusProgressEntity(
                                    rewardStatus.rewardId,
                                    earnedRewardResponse.rewardTitle,
                                    earnedRewardResponse.earningCount.toInt(),
                                    earnedRewardResponse.pointsRequired.toInt()
                                )
                                // The entity is emitted even if the insert fails, so the row still
                                // updates for this load.
                                Maybe.fromCallable {
                                    rewardStatusProgressDao.insertRewardStatusProgress(entity)
                                }
                                    .subscribeOn(Schedulers.io())
                                    .map { entity }
                                    .onErrorReturnItem(entity)
                            }
                            else -> Maybe.empty<RewardStatusProgressEntity>()
                        }
                    }
                    .map<ListRow> { progressEntity -> RewardStatusProgressItem(rewardStatus, progressEntity) }
            }
            Dashboard.RewardStatus.Type.Total -> {
                // The stored login id is passed as is, and it may be null when no one is logged
                // in.
                rewardStatusTotalService.getRewardsResponse(
                    LoginSession.storedLoginId?.string,
                    rewardStatus.rewardId,
                    null,
                    null,
                    null
                )
                    .flatMapMaybe { response: Response<CatalogRewardsResponse> ->
                        val status = response.code()
                        val rewardResponse = response.body()
                        // Converted before the check, so a null body or a null field makes this
                        // null and sends a 200 to the empty branch.
                        val pointsAccrued = rewardResponse?.pointsAccrued?.toInt()
                        when {
                            status == 404 -> {
                                Completable.fromCallable {
                                    rewardStatusTotalDao.deleteRewardStatusTotalByRewardId(rewardStatus.rewardId)
                                }
                                    .subscribeOn(Schedulers.io())
                                    .toMaybe<RewardStatusTotalEntity>()
                                    .onErrorResumeNext(Maybe.empty())
                            }
                            status == 200 && rewardResponse?.title != null && pointsAccrued != null -> {
                                val entity = RewardStatusTotalEntity(
                                    rewardStatus.rewardId,
                                    rewardResponse.title,
                                    pointsAccrued
                                )
                                // As with progress, the fresh entity is shown even when storing it
                                // fails.
                                Maybe.fromCallable {
                                    rewardStatusTotalDao.insertRewardStatusTotal(entity)
                                }
                                    .subscribeOn(Schedulers.io())
                                    .map { entity }
                                    .onErrorReturnItem(entity)
                            }
                            else -> Maybe.empty<RewardStatusTotalEntity>()
                        }
                    }
                    .map<ListRow> { entity -> RewardStatusTotalItem(rewardStatus, entity) }
            }
        }
            .onErrorResumeNext(Maybe.empty())
    }
}
