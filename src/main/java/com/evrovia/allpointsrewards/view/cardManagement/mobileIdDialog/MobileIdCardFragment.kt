/*
 * Shows the mobile ID card: its image, description, barcode and barcode text, plus a notice when
 * no nearby place is known to accept it. onViewCreated combines two streams and redraws through
 * updateView on the main thread for each combined pair. The first stream is the card, taken from
 * the arguments or else from the local store with a network refresh that is saved back. The second
 * is a support flag, true at first and then derived from places near the device. If nothing is
 * stored and the network lookup fails, the error handler may close the host activity.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.model.LatLng
import com.evrovia.allpointsrewards.model.v2Service.Place
import com.evrovia.allpointsrewards.model.v2Service.PlaceStatus
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeBitmapTask
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.eaglerewards.R
import app.api.UnitConverter
import app.location.getLocationMaybe
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe as Optional
import app.maybe.valueOrNull
import app.share.ShareException
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class MobileIdCardFragment : Fragment() {
    /**
     * Places API client built from the application's shared Retrofit instance when the fragment is
     * constructed; only fetchNearbyPlaces uses it.
     */
    private val v2Service: V2Service =
        AllPointRewardsApplication.instance.apiRetrofit.create(V2Service::class.java)

    // Stores every card that arrives and passes it on; an upstream error just ends the stream
    private val saveCardTransformer = ObservableTransformer<CardData, CardData> { observable ->
        observable.onErrorResumeNext(Observable.empty<CardData>())
            .flatMap { card ->
                AllPointRewardsApplication.instance.volatileDatabase.mobileIdDao()
                    .updateMobileIdOnDatabase(card)
                    .map { card }
                    .toObservable()
            }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; each onViewCreated replaces
         * it and onDestroyView disposes whichever is stored at that time.
         */
        private var disposable: Disposable? = null

        /**
         * With a null card no arguments are set, so onViewCreated falls back to loadCachedCards;
         * otherwise the card travels under the "cardData" key that onViewCreated reads.
         */
        fun newInstance(cardData: CardData?): MobileIdCardFragment {
            val fragment = MobileIdCardFragment()
            cardData?.let {
                val args = Bundle()
                args.putParcelable("cardData", it)
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * These views are bound in onViewCreated; reading them before then throws because they are
     * lateinit.
     */
    private lateinit var progressBarLayout: FrameLayout
    private lateinit var media: ImageView
    private lateinit var barcode: ImageView
    private lateinit var title: TextView
    private lateinit var mobileIdUnavailable: TextView
    private lateinit var humanReadableBarcode: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_id_card_screen, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBarLayout = view.findViewById<FrameLayout>(R.id.progress_bar_layout)!!
        media = view.findViewById<ImageView>(R.id.media)!!
        barcode = view.findViewById<ImageView>(R.id.barcode)!!
        title = view.findViewById<TextView>(R.id.title)!!
        mobileIdUnavailable = view.findViewById<TextView>(R.id.mobile_id_unavailable)!!
        humanReadableBarcode = view.findViewById<TextView>(R.id.human_readable_barcode)!!

        val intentCard: CardData? = arguments?.getParcelable("cardData")
        val cardObservable = if (intentCard != null) {
            Observable.just(intentCard)
        } else {
            loadCachedCards()
        }

        val supportObservable = observeMobileIdSupport()

        // combineLatest emits only after both sources have emitted; the support stream starts with
        // true, so the first card draws at once and later card or support values redraw. The
        // progress overlay shows on subscribe and hides on any event, including completion, so an
        // empty card stream still clears it.
        disposable = Observable.combineLatest(
            cardObservable,
            supportObservable,
            BiFunction<CardData, Boolean, Pair<CardData, Boolean>> { card, supported -> Pair(card, supported) })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { progressBarLayout.visibility = View.VISIBLE }
            .doOnEach { progressBarLayout.visibility = View.GONE }
            .subscribe { data -> updateView(data.first, data.second) }

    }

    /**
     * Returns the Intent stored as EXTRA_INTENT in the host activity's launch intent, or null when
     * there is none, when it resolves to no activity, or when that activity is not exported.
     */
    private fun extractWrappedIntent(): Intent? {
        val wrapped = requireActivity().intent?.extras
            ?.get(Intent.EXTRA_INTENT) as? Intent ?: return null
        val target = wrapped.resolveActivityInfo(requireActivity().packageManager, 0) ?: return null
        if (!target.exported) {
            return null
        }
        // Pins the intent to the resolved component and clears the four URI grant flags, leaving
        // every other flag as it was.
        wrapped.setClassName(target.packageName, target.name)
        wrapped.flags = wrapped.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        return wrapped
    }

    /**
     * Draws only while the fragment is attached and has a context, since combined values arrive
     * asynchronously; otherwise the pair is dropped.
     */
    private fun updateView(cardData: CardData, mobileIdSupported: Boolean) {
        if (!isDetached && context != null) {
            // A missing or blank URL leaves the current image in place; other URLs go through
            // ensureHttpsScheme before loading.
            cardData.mediaUrl?.takeIf { it.isNotBlank() }?.let { mediaUrl ->
                GlideLoader.with(this)
                    .loadFromString(ensureHttpsScheme(mediaUrl))
                    .centerCrop()
                    .into(media)
            }

            title.text = cardData.description

            // INVISIBLE rather than GONE keeps the notice's space reserved in the layout while
            // support is shown.
            mobileIdUnavailable.visibility = if (!mobileIdSupported) View.VISIBLE else View.INVISIBLE

            val barcodeType = BarcodeType.fromType(cardData.barcode?.type)
            val barcodeString = cardData.barcode?.value

            // A bitmap is drawn only when BarcodeType recognises the type and a value exists; a
            // rendering error hides the barcode view.
            if (barcodeType != null && barcodeString != null) {
                BarcodeBitmapTask(
                    barcode,
                    Color.BLACK,
                    barcodeType,
                    barcodeString,
                    onError = { barcode.visibility = View.GONE }).execute()
            }

            humanReadableBarcode.text = cardData.barcode?.humanReadableValue

            // Tracked on every combined emission: a stored card, then a support result, then the
            // refreshed card give three events.
            MixpanelEvent.MobileIdViewed.track(mapOf(
                "Barcode Number" to cardData.barcode?.humanReadableValue
            ))

            // The Firebase event carries no barcode data and fires only when a human-readable
            // value exists.
            if (cardData.barcode?.humanReadableValue != null) {
                AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
                    putString("content_type", "mobile_id")
                })
            }
        }
    }

    /**
     * Reads the stored card on the io scheduler; loadCachedCards treats an empty result and an
     * error alike as no stored card.
     */
    private fun fromDatabase(): Maybe<CardData> {
        return AllPointRewardsApplication.instance
            .volatileDatabase.mobileIdDao()
            .getMobileIdCard()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Asks for "MOBILE_ID" cards yet still checks each cardType case-insensitively, skipping null
     * entries; when none match, the Single fails with MobileIdNotFoundException.
     */
    private fun fromNetwork(): Single<CardData> {
        return AllPointRewardsApplication.instance.apiRetrofit.create(CardsService::class.java)
            .getCards("MOBILE_ID")
            .flatMap { cardsData ->
                cardsData.firstOrNull { it?.cardType?.equals("MOBILE_ID", ignoreCase = true) == true }
                    ?.let { Single.just(it) }
                    ?: Single.error<CardData>(MobileIdNotFoundException)
            }
    }

    /**
     * Wrapping in Optional turns both an empty and a failed read into none before
     * resolveCardOption; any later error ends the stream with no card, leaving combineLatest with
     * only the support flag.
     */
    private fun loadCachedCards(): Observable<CardData> {
        return fromDatabase()
            .map<Optional<CardData>> { Optional.just(it) }
            .defaultIfEmpty(Optional.none())
            .onErrorReturnItem(Optional.none())
            .flatMapObservable { optionCardData -> resolveCardOption(optionCardData) }
            .onErrorResumeNext(Observable.empty<CardData>())
    }

    // Without a stored card the network result is required; otherwise the stored card is shown first and refreshed
    private fun resolveCardOption(optionCardData: Optional<CardData>): Observable<CardData> {
        val cardData = optionCardData.valueOrNull()
        return if (cardData == null) {
            // The host activity must implement ConnectivityHost, or this cast throws.
            fromNetwork()
                .compose((requireActivity() as ConnectivityHost).connectivityTransformer())
                .doOnError { error ->
                    val errorOption = Optional.just(error ?: ShareException())
                    val activity = requireActivity()
                    // The callback given to the handler checks the host: if it is a
                    // MobileIdMenuHost and handleBackPressed returns false, the wrapped intent is
                    // launched when present and the activity finishes.
                    val errorHandler = activity.combinedErrorHandler {
                        val hostActivity = requireActivity()
                        if (hostActivity is MobileIdMenuHost &&
                            !hostActivity.handleBackPressed(hostActivity as AppCompatActivity)
                        ) {
                            extractWrappedIntent()?.let { startActivity(it) }
                            hostActivity.finish()
                        }
                    }
                    errorOption.valueOrNull()?.let { errorHandler(it) } ?: Optional.none()
                }
                .toObservable()
                .compose(saveCardTransformer)
        } else {
            // concat emits the stored card first and only then subscribes to the network, so a
            // saved refresh arrives as a second card; a network error ends the stream after the
            // stored card.
            Observable.concat(Observable.just(cardData), fromNetwork().toObservable().compose(saveCardTransformer))
        }
    }

    // Starts as supported, then reflects whether any nearby place supports the mobile ID
    private fun observeMobileIdSupport(): Observable<Boolean> {
        // Emitted before any lookup, so the unavailable notice starts hidden; a missing location,
        // an error or an empty place list adds nothing and support stays true.
        val buff = Observable.just(true)
        val fetchLocation = this.requireContext().getLocationMaybe()
            .flatMapSingle { location -> fetchNearbyPlaces(location) }
            .flatMapMaybe { places -> hasMobileIdPlace(places) }
            .toObservable()
            .onErrorResumeNext(Observable.empty<Boolean>())
        return Observable.concat(buff, fetchLocation)
    }

    /**
     * The radius is a quarter mile converted by UnitConverter plus the fix's accuracy in meters,
     * so an accuracy of 50 widens it by 50. toInt throws if the retailer string is not numeric.
     */
    private fun fetchNearbyPlaces(location: Location) =
        LatLng(location.latitude, location.longitude).let { latLng ->
            val retailerId = getString(R.string.app_retailer_value).toInt()
            val radius = UnitConverter.milesToMeters(0.25) + location.accuracy
            v2Service.getPlaces(retailerId, latLng, radius, status = PlaceStatus.Active)
                .subscribeOn(Schedulers.io())
        }

    /**
     * True when at least one place has supportsMobileId other than false, so null counts as
     * support: [false, null] gives true, [false, false] gives false. An empty list yields an empty
     * Maybe, so the earlier true stands.
     */
    private fun hasMobileIdPlace(places: List<Place>): Maybe<Boolean> {
        return if (places.isEmpty()) {
            Maybe.empty()
        } else {
            Maybe.just(!places.all { it.supportsMobileId == false })
        }
    }
}
