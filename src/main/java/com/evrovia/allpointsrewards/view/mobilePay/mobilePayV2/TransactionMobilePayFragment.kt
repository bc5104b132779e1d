/*
 * Shows an active mobile pay transaction, taken from the fragment arguments, as a pager of
 * swipeable cards. onCreate reads the "transaction" parcelable and the "ziplineKey" string.
 * onViewCreated then builds cards according to the transaction's concrete type and hands them to
 * setupPager. For the at-pump types it also starts a chain that resolves a location, looks up one
 * nearby place and appends that place's pay-at-pump deals to the same adapter. In-store branches
 * raise screen brightness so barcodes scan, and onDestroy restores the brightness and the toolbar
 * arrow and disposes the pending deal request.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.LatLng
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.model.v2Service.DealCategory
import com.evrovia.allpointsrewards.model.v2Service.Place
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.BarcodeCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.Card
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.DealCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.MobilePayPagerAdapter
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.PumpCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.TokenCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.setupPager
import com.evrovia.allpointsrewards.view.resetBrightness
import com.evrovia.allpointsrewards.view.setMaxBrightness
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.eaglerewards.R

import app.api.UnitConverter
import app.font.FontQuery
import app.font.applyButtonFont
import app.items.Items
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.maybe.Maybe
import app.maybe.just
import app.maybe.valueOrNull

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TransactionMobilePayFragment : Fragment() {

    /**
     * Subscription for the pump-deals chain started in getPumpDeals; disposing it in onDestroy
     * stops its result from reaching a fragment that is gone.
     */
    private var disposable: Disposable? = null

    /**
     * Set in onCreate before any view exists, falling back to an empty string when the argument is
     * absent, and passed to setupPager.
     */
    private lateinit var ziplineKey: String

    /**
     * Stays null when the arguments carry no "transaction", in which case onViewCreated shows no
     * cards.
     */
    private var transaction: Transaction? = null

    /**
     * Created on first use, so in-store transactions, which never load deals, never build the
     * Retrofit service.
     */
    private val v2Service: V2Service by lazy {
        AllPointRewardsApplication.instance.apiRetrofit.create(V2Service::class.java)
    }

    companion object {
        /**
         * The bundle is attached unchanged; onCreate expects it to hold "transaction" and
         * "ziplineKey".
         */
        fun newInstance(args: Bundle?): TransactionMobilePayFragment =
            TransactionMobilePayFragment().apply {
                arguments = args
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar back arrow is hidden while the transaction shows, leaving the Done button as
        // the visible exit; onDestroy puts a tinted arrow back.
        transaction = arguments?.getParcelable("transaction")
        (activity as? MobilePayActivity)?.getToolbar()?.navigationIcon = null
        ziplineKey = arguments?.getString("ziplineKey") ?: ""
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mobile_pay_transaction_menu, menu)
        (menu.findItem(R.id.action_done).actionView as? Button)?.run {
            text = context.getString(R.string.done)
            isAllCaps = true
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            // Resolves the theme's selectableItemBackground for touch feedback; getResourceId
            // falls back to 0 when the attribute is unset, and the typed array must be recycled
            // after reading.
            val array = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            setBackgroundResource(array.getResourceId(0, 0))
            array.recycle()
            androidx.core.view.ViewCompat.setElevation(this, 0f)
            applyButtonFont(FontQuery.MONTSERRAT_BOLD)
            // Done behaves exactly like a system back press.
            setOnClickListener { activity?.onBackPressed() }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without this call onCreateOptionsMenu is never invoked and the Done button never
        // appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_transaction_mobile_pay, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes setMaxBrightness from the in-store branches; it runs even when brightness was
        // never raised, such as for at-pump transactions.
        val window = requireActivity().window
        window.resetBrightness()
        (activity as? MobilePayActivity)?.getToolbar()?.navigationIcon =
            getTintedDrawable(R.drawable.ic_arrow_back, R.color.white)
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy shadows the mutable property so the when below can smart-cast it.
        val transaction = transaction ?: return
        when (transaction) {
            is MrdInStoreTransaction -> {
                // If the mobile ID has no barcode or its type is not recognised, the method
                // returns before brightness changes or a pager is built.
                val type = transaction.mobileId.barcode?.type
                val barcodeType = BarcodeType.fromType(type) ?: return
                val window = requireActivity().window
                window.setMaxBrightness()
                // The loyalty barcode uses the mobile ID's own format and comes first; the payment
                // QR encodes the zipline card number, or an empty string when that is missing.
                val cards = listOf(
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.one_scan_for_loyalty),
                        transaction.mobileId.barcode?.value ?: "",
                        transaction.mobileId.barcode?.humanReadableValue,
                        barcodeType
                    ),
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.two_scan_for_payment),
                        transaction.ziplineCard.number ?: "",
                        null,
                        BarcodeType.QR
                    )
                )
                setupTransactionPager(cards)
            }
            is RlmInStoreTransaction -> {
                val type = transaction.mobileId.barcode?.type
                val barcodeType = BarcodeType.fromType(type) ?: return
                val window = requireActivity().window
                window.setMaxBrightness()
                // Same two-card layout as the first in-store branch, but the payment QR encodes
                // the pseudo card number.
                val cards = listOf(
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.one_scan_for_loyalty),
                        transaction.mobileId.barcode?.value ?: "",
                        transaction.mobileId.barcode?.humanReadableValue,
                        barcodeType
                    ),
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.two_scan_for_payment),
                        transaction.pseudoCardNumber.cardNumber,
                        null,
                        BarcodeType.QR
                    )
                )
                setupTransactionPager(cards)
            }
            is RlmAtPumpTransaction -> {
                // A single card showing the second element of the authorization pair as the code
                // to type at the pump.
                val cards = listOf(
                    TokenCard(
                        getString(R.string.pay_at_the_pump),
                        getString(R.string.enter_code_at_the_pump),
                        transaction.authorization.second
                    )
                )
                // The pager is built first and its adapter returned, so the token card shows
                // immediately and deal cards are appended after it when they arrive.
                getPumpDeals(
                    setupTransactionPager(cards),
                    transaction.store.latitude,
                    transaction.store.longitude
                )
            }
            is CommanderInStoreTransaction -> {
                val type = transaction.mobileId.barcode?.type
                val barcodeType = BarcodeType.fromType(type) ?: return
                val window = requireActivity().window
                window.setMaxBrightness()
                // Here the payment QR encodes the second element of the authorization pair and
                // also shows it as readable text under the code.
                val cards = listOf(
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.one_scan_for_loyalty),
                        transaction.mobileId.barcode?.value ?: "",
                        transaction.mobileId.barcode?.humanReadableValue,
                        barcodeType
                    ),
                    BarcodeCard(
                        getString(R.string.pay_in_the_store),
                        getString(R.string.two_scan_for_payment),
                        transaction.authorization.second,
                        transaction.authorization.second,
                        BarcodeType.QR
                    )
                )
                setupTransactionPager(cards)
            }
            is CommanderAtPumpTransaction -> {
                // The card carries a CancelCardTransaction built from both authorization values,
                // the pump and store identifiers and the merchant ID, which it needs in order to
                // cancel the pump authorization.
                val cards = listOf(
                    PumpCard(
                        getString(R.string.pay_at_the_pump),
                        getString(R.string.pump_is_end_line_authorized),
                        transaction.pumpNumber,
                        CancelCardTransaction(
                            transaction.authorization.first,
                            transaction.authorization.second,
                            StorePump(transaction.pumpNumber, transaction.store.storeID, transaction.store.storeCode),
                            transaction.store.merchantID
                        )
                    )
                )
                getPumpDeals(
                    setupTransactionPager(cards),
                    transaction.store.latitude,
                    transaction.store.longitude
                )
            }
            else -> {
            }
        }
    }

    /**
     * Resolves a location with getLocation, then fetches pay-at-pump deals for the place found
     * near it, and switches to the main thread before touching the adapter.
     */
    private fun getPumpDeals(adapter: MobilePayPagerAdapter, lat: Double, lng: Double) {
        disposable = getLocation(this, lat, lng)
            .flatMap {
                // With no location the chain yields an empty list, so no deal cards are added.
                val location = it.valueOrNull()
                if (location != null) {
                    getDealsByPlace(location, Items.of(DealCategory.PAYATPUMP))
                } else {
                    Single.just(emptyList())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each deal becomes its own card titled with the pump deals string; on error the
                // exception is only logged and the pager keeps its existing cards.
                adapter.addCards(it.map {
                    DealCard(
                        getString(R.string.pump_deals),
                        it
                    )
                })
            }, { logException(it) })
    }

    private fun setupTransactionPager(cards: List<Card>): MobilePayPagerAdapter {
        // requireView throws if no view exists; it is only called from onViewCreated, where one
        // does.
        return setupPager(requireView()
            .findViewById<ViewPager>(R.id.pager), childFragmentManager, cards, ziplineKey)
    }

    private fun nearbyPlace(location: Location): Single<List<Place>> {
        // The search radius widens by the fix's accuracy: if storeRadius converts to 1609.34 m and
        // accuracy is 20 m, the radius is 1629.34 m; limit 1 asks for at most one place.
        return v2Service.getPlaces(
            retailerId = getString(R.string.app_retailer_value).toInt(),
            latlng = LatLng(location.latitude, location.longitude),
            radius = UnitConverter.milesToMeters(storeRadius.toDouble()) + location.accuracy,
            limit = 1
        ).compose(fragmentConnectivityTransformer())
    }

    /**
     * The single place ID is sent as text in placeIds, and deals are restricted to the given
     * categories.
     */
    private fun getDeals(place: Place, categories: Items<DealCategory>): Single<List<Deal>> = v2Service.getDeals(
        retailerId = getString(R.string.app_retailer_value).toInt(),
        placeIds = place.id.toString(),
        includedCategories = categories
    ).compose(fragmentConnectivityTransformer())

    /**
     * An empty place list resolves to an empty deal list rather than an error.
     */
    private fun getDealsByPlace(
        location: Location,
        categories: Items<DealCategory>
    ): Single<List<Deal>> = nearbyPlace(location).flatMap { places ->
        places.firstOrNull()?.let { place ->
            getDeals(
                place,
                categories
            )
        } ?: Single.just(emptyList())
    }

    // Uses the given coordinates when they are valid and non-zero, otherwise the device location
    private fun getLocation(fragment: Fragment, lat: Double, lng: Double): Single<Maybe<Location>> =
        if (lat in -90.0..90.0 && lat != 0.0 && lng in -180.0..180.0 && lng != 0.0) {
            // Coordinates (40.7, -74.0) take this branch, while (0.0, -74.0) falls through to the
            // device location because a zero on either axis is treated as unset.
            val loc = Location("Zipline")
            loc.latitude = lat
            loc.longitude = lng
            // Wrapping the value in a Maybe gives both branches one type; an empty Maybe from the
            // device branch leads to no deals downstream.
            Single.just(loc.just())
        } else {
            (fragment.requireActivity() as LocationMixinProvider)
                .askLocationMaybe()
                .toSingle()
        }
}
