/*
 * Shows one catalog reward built from the arguments that newInstance packs, and runs the claim
 * flow that matches the reward's fulfillment type. onCreate unpacks the arguments into lateinit
 * fields, onViewCreated fills the layout and creates the disposable container, and onClaimClicked
 * starts one of three Rx chains (loyalty, in-store barcode, external fulfillment) or offers an app
 * update. Each chain's Disposable is added to the container that onDestroyView disposes, so
 * pending dialogs and requests stop with the view. Claims are posted with the reward id, the
 * catalog id and the location passed in, sent as strings.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.CatalogRewardItem
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.model.ClaimsService
import com.evrovia.allpointsrewards.model.PostCatalogRewardClaim
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.AspectRatioImageView
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.RewardListActivity
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.getDialogMaybe
import com.evrovia.allpointsrewards.view.mixins.fetchConsumer
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R

import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.share.ShareException
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.valueOrNull

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CatalogRewardDetailFragment2: Fragment() {

    companion object {
        /**
         * The bundle keys here must match the ones onCreate reads. The location travels as a
         * Parcelable, so the fragment keeps the caller's fix and never refreshes it.
         */
        fun newInstance(catalogRewardItem: CatalogRewardItem, rewardId: String, location: Location,
                        withinClaimRadius: Boolean
        ): CatalogRewardDetailFragment2 {
            return CatalogRewardDetailFragment2().apply {
                arguments = Bundle().apply {
                    putParcelable("LOCATION", location)
                    putString("REWARD_ID", rewardId)
                    putParcelable("CATALOG_REWARD_ITEM", catalogRewardItem)
                    putBoolean("WITHIN_CLAIM_RADIUS", withinClaimRadius)
                }

            }
        }

    }

    /**
     * Created in onViewCreated and disposed in onDestroyView, so onDestroyView depends on
     * onViewCreated having run first.
     */
    private lateinit var onViewCreatedCompositeDisposable: CompositeDisposable
    private lateinit var catalogRewardItem: CatalogRewardItem
    private lateinit var media: AspectRatioImageView
    private lateinit var rewardId: String
    private lateinit var location: Location
    private lateinit var catalogId: String
    /**
     * Chooses between the in-store claim dialog and the "be at the store" notice in
     * subscribeInStoreClaim.
     */
    private var withinClaimRadius = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each !! throws a NullPointerException when an argument is missing. catalogId also
        // requires the item's own id to be non-null.
        arguments!!.run {
            location = getParcelable("LOCATION")!!
            rewardId = getString("REWARD_ID")!!
            catalogRewardItem = getParcelable("CATALOG_REWARD_ITEM")!!
            withinClaimRadius = getBoolean("WITHIN_CLAIM_RADIUS")
            catalogId = catalogRewardItem.id!!
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_reward_item, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewCreatedCompositeDisposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        media = view.findViewById(R.id.media)
        // Uses the first media entry whose type is "image". With no such entry the chain yields
        // null, and the let block, which runs only for a non-null result, loads nothing.
        ensureHttpsScheme(catalogRewardItem.media?.find { it?.type == "image" }?.url)?.let {
            GlideLoader.with(this).load(it).into(media)
        }
        view.findViewById<TextView>(R.id.tagger).run {
            text = catalogRewardItem.availabilityMessage
            // The tag is hidden when the availability message is null or empty.
            visibility = if (catalogRewardItem.availabilityMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.rewardsTitle).run { text = catalogRewardItem.title }
        view.findViewById<TextView>(R.id.description).run { text = catalogRewardItem.description }
        view.findViewById<TextView>(R.id.pointsRequiredMessage).run { text = catalogRewardItem.pointsRequiredMessage }
        // Progress is the share of required points already earned. For example, pointsRequired 500
        // and pointsNeeded 125 give (1 - 0.25) * 100 = 75. If either value is null, the bar keeps
        // its layout default.
        if (catalogRewardItem.pointsNeeded != null && catalogRewardItem.pointsRequired != null) {
            view.findViewById<ProgressBar>(R.id.progressBar).progress =
                ((1 - (catalogRewardItem.pointsNeeded!!.toDouble() /
                        catalogRewardItem.pointsRequired!!.toDouble())) * 100.0).toInt()
        }
        view.findViewById<TextView>(R.id.pointsNeededMessage).run { text = catalogRewardItem.pointsNeededMessage }
        view.findViewById<Button>(R.id.claimButton).run {
            // Claiming is enabled only when pointsNeeded is exactly 0.0. A null value also leaves
            // the button disabled.
            isEnabled =  catalogRewardItem.pointsNeeded == 0.0
        }
        view.findViewById<TextView>(R.id.unavailableMessage).run {
            // The unavailable message shows unless isAvailable is explicitly true, so null counts
            // as unavailable.
            visibility = if (catalogRewardItem.isAvailable == true) View.GONE else View.VISIBLE
            text =  catalogRewardItem.unavailableMessage
        }
        // The container is created before the click listener is set, so every claim subscription
        // finds it initialized.
        onViewCreatedCompositeDisposable = CompositeDisposable()
        view.findViewById<Button>(R.id.claimButton).setOnClickListener { onClaimClicked(it) }
    }

    private fun onClaimClicked(view: View) {
        // Dispatches on the fulfillment type string. Any other value, including null, falls to the
        // else branch, which asks the user to update the app through the market URL.
        when (catalogRewardItem.fulfillmentConfigType) {
            "LoyaltyReward" ->
                subscribeLoyaltyClaim().run {
                    onViewCreatedCompositeDisposable.add(this)
                }

            "InStoreBarcode" ->
                subscribeInStoreClaim().run {
                    onViewCreatedCompositeDisposable.add(this)
                }

            "ExtFulfillment" ->
                subscribeExternalClaim().run {
                    onViewCreatedCompositeDisposable.add(this)
                }

            else -> {
                AlertDialog.Builder(requireActivity()).run {
                    setMessage(getString(R.string.please_update_message))
                    setPositiveButton(getString(R.string.ok)) { _, _ ->
                        try {
                            val i = Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.market_url)))
                            startActivity(i)
                        } catch (ignored: ActivityNotFoundException) {
                            Toast.makeText(requireContext(),
                                getString(R.string.cannot_open_play_store),
                                Toast.LENGTH_LONG).show()
                        }
                    }
                    setNegativeButton(getString(R.string.cancel), null)
                    show()
                }
            }
        }
    }

    /**
     * Inside the claim radius, a confirm dialog leads to ClaimActivity with the location as
     * strings and the source label "Catalog Reward", and dialog errors go to showSelectError.
     * Outside it, a one-button notice is shown, and both its result and its errors are ignored.
     */
    private fun subscribeInStoreClaim(): Disposable =
        if (withinClaimRadius)
            createInStoreDialog(requireActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        startActivity(
                            ClaimActivity.createIntent(
                                rewardId,
                                catalogId,
                                location.latitude.toString(),
                                location.longitude.toString(),
                                location.accuracy.toString(),
                            "Catalog Reward"
                    ))
                },
                    this::showSelectError
                )
        else
            createBeAtStoreDialog(requireActivity())
                .subscribe({}, {})

    /**
     * Confirms the selection, then posts the claim. Overlay and progress bar come from the host
     * activity, so its layout must contain catalog_overlay and catalog_progress_bar. Assigning a
     * missing view to these non-null locals throws.
     */
    private fun subscribeLoyaltyClaim(): Disposable {
        val overlay: View = requireActivity().findViewById(R.id.catalog_overlay)
        val progressBar: View = requireActivity().findViewById(R.id.catalog_progress_bar)
        return requireActivity().getDialogMaybe(
            getString(R.string.select_this_reward),
            getString(R.string.select_this_reward_message,
                catalogRewardItem.title,
                catalogRewardItem.pointsRequiredMessage),
            getString(R.string.select_positive),
            getString(R.string.cancel)
            ).flatMap { postClaim() }
                // Block the screen and show progress while the claim is posted
                .compose(sideEffectsMaybe(
                    {
                        overlay.isClickable = true
                        progressBar.visibility = View.VISIBLE
                    },
                    {
                        overlay.isClickable = false
                        progressBar.visibility = View.GONE
                    }
                ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::onLoyaltyClaimSuccess,
                    this::showClaimError
                )
    }

    /**
     * Logs a "view_item" analytics event describing the loyalty claim, then opens the reward list
     * for the activity's retailer value and finishes the current activity, so back does not return
     * here.
     */
    private fun onLoyaltyClaimSuccess(claimData: ClaimData) {
        val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, rewardId)
            putString(FirebaseAnalytics.Param.ITEM_NAME, catalogRewardItem.title)
            putString("item_description", catalogRewardItem.description)
            putString("claim_type", "loyalty_reward")
            putString("catalog_id", catalogId)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "catalog_reward")
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "claim")
        }
        firebaseAnalytics.logEvent("view_item", bundle)
        val activity = requireActivity()
        val intent = RewardListActivity.createIntent(activity.getRetailerValue())
        startActivity(intent)
        activity.finish()
    }

    /**
     * A null error is replaced with a ShareException, so the combined handler always receives a
     * Throwable.
     */
    private fun showClaimError(error: Throwable?) {
        requireActivity().combinedErrorHandler()(error ?: ShareException())
    }

    /**
     * Same overlay and progress handling as the loyalty flow, but it runs the longer chain from
     * createClaimChain and routes failures to showClaimCompletionError.
     */
    private fun subscribeExternalClaim(): Disposable {
        val overlay: View = requireActivity().findViewById(R.id.catalog_overlay)
        val progressBar: View = requireActivity().findViewById(R.id.catalog_progress_bar)
        return createClaimChain()
            .compose(sideEffectsMaybe(
                {
                    overlay.isClickable = true
                    progressBar.visibility = View.VISIBLE
                },
                {
                    overlay.isClickable = false
                    progressBar.visibility = View.GONE
                }
            ))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::onExternalClaimSuccess,
                this::showClaimCompletionError
            )
    }

    /**
     * In this event, ITEM_NAME takes the claim's description and item_description takes its title,
     * both from the server's ClaimData rather than the catalog item.
     */
    private fun onExternalClaimSuccess(claimData: ClaimData) {
        val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, rewardId)
            putString(FirebaseAnalytics.Param.ITEM_NAME, claimData.description)
            putString("item_description", claimData.title)
            putString("claim_type", "external_fulfilment")
            putString("catalog_id", catalogId)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "catalog_reward")
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "claim")
        }
        firebaseAnalytics.logEvent("view_item", bundle)
        // The confirmation dialog appears only when showCustomDialog is true. Its title and
        // message fall back to local strings when the server omits them, and any way of dismissing
        // it refreshes the detail.
        if (claimData.showCustomDialog == true) {
            val activity = requireActivity()
            AlertDialog.Builder(activity).run {
                setTitle(claimData.confirmationDialog?.title
                    ?: getString(R.string.your_information_has_been_sent))
                setMessage(claimData.confirmationDialog?.message
                    ?: getString(R.string.check_your_email_for_more_details))
                setPositiveButton(getString(R.string.ok), null)
                setOnDismissListener {
                    dismissRewardDetail()
                }
                show()
            }
        } else {
            dismissRewardDetail()
        }
    }

    /**
     * If no fragment is registered under that tag, or it is another type, nothing is refreshed and
     * the screen stays as is.
     */
    private fun dismissRewardDetail() {
        val activity = requireActivity()
        // The retained fragment loads the reward again, so the pages show its new state.
        val fragment = activity.supportFragmentManager.findFragmentByTag(CatalogRewardFragment::class.java.canonicalName)
        if (fragment is CatalogRewardFragment) {
            fragment.requestRewardDetail(rewardId, location)
        }
    }

    private fun showClaimCompletionError(error: Throwable?) {
        requireActivity().combinedErrorHandler()(error ?: ShareException())
    }

    /**
     * Steps run in order: location, consumer profile, address lookup, profile confirmation, claim
     * confirmation, post. Because each is a Maybe joined by flatMap, any step that completes
     * without a value ends the chain, and no claim is posted.
     */
    private fun createClaimChain(): io.reactivex.Maybe<ClaimData> =
        (requireActivity() as LocationMixinProvider).askLocationMaybe()
            .flatMap { (requireActivity() as ConnectivityHost).fetchConsumer().toMaybe() }
            .flatMap { profile ->
                fetchAddressForProfile(profile)
            }
            .flatMap { info ->
                combineProfileAndAddress(info)
            }
            .flatMap { createClaimDialog() }
            .flatMap { postClaim() }

    /**
     * The lookup runs only when both a postal code and an ISO alpha-2 country code are present. A
     * country CountryLookup cannot match yields a null code and skips it. A failed request becomes
     * Maybe.none, so a bad lookup never aborts the claim.
     */
    private fun fetchAddressForProfile(
        profile: ConsumerResponse
    ): io.reactivex.Maybe<Pair<ConsumerResponse, Maybe<AddressData>>> {
        val postalCode = profile.postalCode
        val countryCode = profile.country?.let { CountryLookup.findCountry(it)?.isoAlpha2 }
        return (if (postalCode.isNullOrBlank() || countryCode.isNullOrBlank())
            Single.just<Maybe<AddressData>>(Maybe.none())
        else
            fetchAddress(postalCode, countryCode)
                .map<Maybe<AddressData>> { Maybe.just(it) }
                .onErrorReturn { Maybe.none() })
            .flatMap { addressData -> Single.just(profile to addressData) }
            .toMaybe()
    }

    /**
     * Unwraps the pair; an absent address reaches the dialog as null.
     */
    private fun combineProfileAndAddress(
        pair: Pair<ConsumerResponse, Maybe<AddressData>>
    ): io.reactivex.Maybe<Unit> {
        val (profile, addressData) = pair
        return createConfirmProfileDialog(profile, addressData.valueOrNull())
    }

    /**
     * The message is formatted with the reward title and its raw pointsRequired value.
     */
    private fun createClaimDialog(): io.reactivex.Maybe<Unit> = requireActivity().getDialogMaybe(
        getString(R.string.claim_this_reward),
        getString(R.string.claim_this_reward_3rd_party_message,
            catalogRewardItem.title,
            catalogRewardItem.pointsRequired),
        getString(R.string.claim_now),
        getString(R.string.cancel)
    )

    private fun createConfirmProfileDialog(
        response: ConsumerResponse?,
        addressData: AddressData?
    ): io.reactivex.Maybe<Unit> = requireActivity().getDialogMaybe(
        getString(R.string.confirm_your_profile),
        String.format(
            getString(R.string.confirm_your_profile_message),
            "${response?.firstName} ${response?.lastName}",
            response?.email,
            (if (response?.addressLine1.isNullOrBlank())
                getString(R.string.address_not_provided)
            else
                response?.addressLine1) + "\n" +
                    (if (addressData?.status == "OK") {
                        // Reads components from the first geocoding result only. A missing city or
                        // state becomes an empty string, giving text such as ", IL ".
                        val cityName = addressData.findAddressComponent("locality")?.long_name ?: ""
                        val stateName = addressData.findAddressComponent("administrative_area_level_1")?.short_name ?: ""
                        "$cityName, $stateName "
                    } else {
                       ""
                    }) +
                    (if (response?.postalCode.isNullOrBlank())
                        getString(R.string.postal_code_not_provided)
                    else
                        response?.postalCode) + "\n" +
                    (if (response?.country.isNullOrBlank())
                        getString(R.string.country_not_provided)
                    else
                        response?.country),
            (if (response?.internationalCellNumber.isNullOrBlank())
                getString(R.string.not_provided)
            else
                response?.internationalCellNumber)
        ),
        getString(R.string.continue_text),
        getString(R.string.cancel)
    )

    /**
     * Uses the fragment's stored location, so the claim reports where newInstance was called, not
     * a fresh fix.
     */
    private fun postClaim(
    ): io.reactivex.Maybe<ClaimData> {
        return PostCatalogRewardClaim(
            claimsService,
            rewardId,
            catalogId,
            location.latitude.toString(),
            location.longitude.toString(),
            location.accuracy.toString()
        ).toMaybe()
    }

    /**
     * Each access builds a new service from the application's shared Retrofit instance.
     */
    private val claimsService: ClaimsService
        get() = retrofit.create(ClaimsService::class.java)

    private val retrofit
        get() = AllPointRewardsApplication.instance.apiRetrofit

    /**
     * The request subscribes on the io scheduler and delivers its result on the main thread, where
     * the later dialog steps run.
     */
    private fun fetchAddress(
        postalCode: String,
        isoCountryCode: String
    ): Single<AddressData> {
        return addressService.getAddress(
            postalCode = postalCode,
            country = isoCountryCode
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Finds the first component whose types list contains the given type. A null at any level
     * (data, results, components, types) yields null.
     */
    private fun AddressData?.findAddressComponent(type: String) =
        this?.results?.firstOrNull()?.address_components?.find {
            it?.types?.any { t -> t == type } == true
        }

    private val addressService: AddressService
        get() = retrofit.create(AddressService::class.java)

    /**
     * claimTimeMinutes and pointsRequired are truncated to Int for the format string. A null value
     * is passed through as null.
     */
    private fun createInStoreDialog(activity: FragmentActivity): io.reactivex.Maybe<Unit> {
        return activity.getDialogMaybe(
            activity.getString(R.string.claim_this_reward),
            activity.getString(R.string.claim_this_reward_in_store_message,
                catalogRewardItem.claimTimeMinutes?.toInt(),
                catalogRewardItem.title,
                catalogRewardItem.pointsRequired?.toInt()),
            activity.getString(R.string.claim_now),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * Offers only one button, so it gives no choice; subscribeInStoreClaim ignores its result.
     */
    private fun createBeAtStoreDialog(activity: FragmentActivity): io.reactivex.Maybe<Unit> {
        return activity.getDialogMaybe(
            activity.getString(R.string.you_must_be_at_the_store),
            activity.getString(R.string.you_must_be_at_the_store_message),
            activity.getString(R.string.ok)
        )
    }

    /**
     * Handles errors from the in-store confirm dialog the same way as claim errors, using
     * ShareException when the error is null.
     */
    private fun showSelectError(error: Throwable?) {
        requireActivity().combinedErrorHandler()(error ?: ShareException())
    }
}
