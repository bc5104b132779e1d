/*
 * Lets the user link a reward card, either by typing a number or, for some payment cards, by
 * sending an empty number, and then sends the user to the card's detail screen or through an
 * enrollment page. A typed or empty number goes to lookupCard, and handleCardLookup picks the next
 * step from the reply. If the reply has a signup URL, enrollCard loads the consumer profile, may
 * resolve city and state from the postal code, posts a form to that URL and opens the returned
 * HTML in a web view. The card number is kept in pendingCardNumber, and the next onResume looks
 * the card up again and routes through handleCardResult. The fragment expects a CardData argument,
 * set in newInstance, before any of this runs.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.evrovia.allpointsrewards.core.config.isDigitalCardManagementEnabled
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.AddressComponent
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsPostBody
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.formatDate
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.fetchConsumer
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.country.Country
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.allpointsrewards.view.registrationScreen.country.parseNumber
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import okhttp3.FormBody
import okhttp3.Request
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import app.unit.toUnitOrNull
import app.either.Either
import app.maybe.Maybe as Option
import app.maybe.toMaybe as toOption
import app.maybe.valueOrNull

class AddRewardCardFragment : Fragment() {

    /**
     * Card template read from the "CARD_DATA" argument. Its cardType picks the input mode, the
     * menu title and the type sent with every lookup.
     */
    private lateinit var cardData: CardData
    /**
     * Created in onCreate and cleared in onDestroy. linkCard and enrollCard clear it before
     * subscribing, so only the newest link or enroll request stays active. resumePendingLink adds
     * its request without clearing.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var addDigital : LinearLayout
    private lateinit var linkDigitalCardButton : Button

    private lateinit var inputLayoutCardNumber : TextInputLayout
    private lateinit var inputCardNumber : TextInputEditText

    /**
     * Built from the application's Retrofit instance in onViewCreated. lookupCard turns a null
     * service into an error Single instead of throwing.
     */
    private var cardsService: CardsService? = null
    private var addressService: AddressService? = null
    // Card number whose enrollment page was opened; looked up again on resume
    private var pendingCardNumber: String? = null

    companion object {
        /**
         * Name that onDigitalLinkClicked searches for in the activity's fragment manager, so the
         * fragment has to be added under it.
         */
        val tag = "add_reward_card"

        /**
         * Stores the card under "CARD_DATA", the same key that onViewCreated reads back.
         */
        fun newInstance(cardData: CardData): AddRewardCardFragment {
            val fragment= AddRewardCardFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("CARD_DATA", cardData)
            }
            return fragment
        }

        /**
         * Skips only null values, so an empty string is still sent as a field. For example, a null
         * emc produces no EMC field.
         */
        private fun FormBody.Builder.addIfPresent(key: String, value: String?): FormBody.Builder {
            if (value != null) {
                this.add(key, value)
            }
            return this
        }
    }

    // region Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's link_card menu item, which starts a typed-number link, would
        // not be shown.
        setHasOptionsMenu(true)
        compositeDisposable = CompositeDisposable()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add_reward_menu, menu)
        // The comparison ignores case and treats a null cardType as no match, so the default menu
        // title stays.
        if (cardData.cardType?.equals("zipline_payment_card", ignoreCase = true) == true) {
            menu.findItem(R.id.link_card)?.title = getString(R.string.submit_with_padding)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_reward_card, container, false)
    }


    override fun onDestroy() {
        // Disposing the pending requests stops their callbacks from calling requireActivity on a
        // fragment that no longer has an activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = requireActivity().application as AllPointRewardsApplication
        // The activity reports Unregistered as its result unless something replaces it later.
        requireActivity().setResult(CardRegistrationState.Unregistered.ordinal)
        cardsService = app.apiRetrofit.create(CardsService::class.java)
        addressService = app.apiRetrofit.create(AddressService::class.java)

        // With no argument the method returns here, so none of the views below are bound or set
        // up.
        cardData = arguments?.getParcelable("CARD_DATA") ?: return

        view.findViewById<TextView>(R.id.description).text = cardData.description
        if (!cardData.mediaUrl.isNullOrBlank()) {
            // The image loads only for a non-blank URL. The URL gets an https scheme first, then
            // passes through nullIfBlank.
            GlideLoader.with(this).loadFromString(ensureHttpsScheme(cardData.mediaUrl).nullIfBlank())
                .into(view.findViewById<ImageView>(R.id.rewardCardImage))
        }

        inputLayoutCardNumber = view.findViewById(R.id.inputLayoutCardNumber)
        inputCardNumber = view.findViewById(R.id.inputCardNumber)
        addDigital = view.findViewById(R.id.addDigital)
        linkDigitalCardButton = view.findViewById(R.id.linkDigitalCardButton)
        // This runs before the card-type branch, so the hint and input type chosen in that branch
        // are applied after this general setup.
        CountryLookup.setupCardNumberInput(requireContext(), inputCardNumber, inputLayoutCardNumber)

        var descriptionText = view.findViewById<TextView>(R.id.description_text)
        // The card type is lowercased, and a null type falls to else. rewards_tag takes
        // capitalised text and shows the tag message. zipline_payment_card and every other type
        // take signed numbers.
        when (cardData.cardType?.lowercase()) {
            "rewards_tag" -> {
                inputLayoutCardNumber.hint = getString(R.string.consumer_id)
                inputCardNumber.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                descriptionText.text=getString(R.string.tag_screen_message)
                descriptionText.visibility=View.VISIBLE
                addDigital.visibility=View.GONE
                linkDigitalCardButton.setOnClickListener(null)
            }
            "zipline_payment_card" -> {
                inputLayoutCardNumber.hint = getString(R.string.enter_your_card_number)
                inputCardNumber.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                descriptionText.text=null
                descriptionText.visibility=View.GONE

                // A null canBeAutogenerated counts as false, so the digital button appears only
                // when the flag is on and the card explicitly allows it.
                if (isDigitalCardManagementEnabled && cardData.canBeAutogenerated == true) {
                    addDigital.visibility=View.VISIBLE
                    linkDigitalCardButton.setOnClickListener {
                        onDigitalLinkClicked(it)
                    }
                } else {
                    addDigital.visibility=View.GONE
                    linkDigitalCardButton.setOnClickListener(null)
                }
            }
            else -> {
                inputLayoutCardNumber.hint = getString(R.string.enter_your_card_number)
                inputCardNumber.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                descriptionText.visibility=View.GONE
                addDigital.visibility=View.GONE
                linkDigitalCardButton.setOnClickListener(null)
            }
        }

        setupLinkAndPhone(view)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.link_card -> {
                // A Left result gives null, so no request is sent. A Right result sends the
                // field's text exactly as typed.
                val cardNo = when (CountryLookup.validateCardNumber(requireContext(), inputCardNumber, inputLayoutCardNumber)) {
                    is Either.Left<*> -> null
                    is Either.Right<*> -> inputCardNumber.text.toString()
                }
                if (cardNo != null) linkCard(cardNo)
                true
            }
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume but does something only after an enrollment page was opened
        // and pendingCardNumber was set.
        resumePendingLink()
    }

    // endregion

    // region Actions

    private fun setupLinkAndPhone(view: View) {
        val linkLayout = view.findViewById<LinearLayout>(R.id.link)
        val linkLabel = view.findViewById<TextView>(R.id.linkLabel)
        // A null or blank link URL hides the whole link row. Otherwise the label is shown and a
        // tap opens the URL in WebViewActivity.
        if (cardData.link?.url.isNullOrBlank()) {
            linkLayout.visibility = View.GONE
        } else {
            linkLayout.visibility = View.VISIBLE
            linkLabel.text = cardData.link?.label
            linkLayout.setOnClickListener { onLinkClicked(it) }
        }

        val phoneLayout = view.findViewById<LinearLayout>(R.id.phone)
        val phoneLabel = view.findViewById<TextView>(R.id.phoneLabel)
        // The customer-service row appears only when there is a non-blank international number,
        // which the tap handler then dials.
        if (cardData.internationalPhoneNumber.isNullOrBlank()) {
            phoneLayout.visibility = View.GONE
        } else {
            phoneLayout.visibility = View.VISIBLE
            phoneLabel.text = getString(R.string.customer_service)
            phoneLayout.setOnClickListener { onPhoneClicked(it) }
        }
    }

    private fun onDigitalLinkClicked(view: View) {
        // The cast requires a fragment of this class registered under tag in the activity's
        // manager. submitCard is then called on that instance.
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(tag) as AddRewardCardFragment
        fragment.submitCard()
    }

    private fun onLinkClicked(view: View) {
        val linkUrl = cardData.link?.url ?: return
        val linkIntent = WebViewActivity.createWebUrlIntent(linkUrl)
        requireActivity().startActivity(linkIntent)
    }

    private fun onPhoneClicked(view: View) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:${cardData.internationalPhoneNumber}")
        startActivity(intent)
    }

    private fun submitCard() {
        // This posts the lookup with an empty number. handleCardLookup then uses the number from
        // the reply when it is non-blank.
        linkCard("")
    }

    private fun linkCard(cardNumber: String) {
        // The dialog is held in a local variable so the two lambdas passed to sideEffects share
        // it: the first shows it, the second dismisses it.
        var progressDialog: ProgressDialog? = null

        // Clearing first drops any earlier link or enroll request, so two replies cannot race into
        // handleCardLookup.
        compositeDisposable.clear()
        val disposable = lookupCard(cardNumber, cardData.cardType)
            .compose(
                sideEffects(
                    {
                        progressDialog = ProgressDialog.show(
                            requireActivity(),
                            null,
                            getString(R.string.linking),
                            true
                        )
                    },
                    {
                        // The dialog is not dismissed once the activity is finishing, for example
                        // after handleCardLookup has started the detail screen.
                        if (!requireActivity().isFinishing) {
                            progressDialog?.dismiss()
                        }
                    }
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleCardLookup(cardNumber, it) },
                { reportSignupError(it) }
            )
        compositeDisposable.add(disposable)
    }

    private fun handleCardLookup(cardNumber: String, cardData: CardData?) {
        // A signup URL sends the card to enrollment whatever its display state, and the state
        // checks below are skipped.
        val unregisteredEnrollUrl = cardData?.signupUrl
        val unregisteredEmc = cardData?.emc
        if (unregisteredEnrollUrl != null) {
            // The reply's number wins when it is non-blank. For example, if submitCard sent "" and
            // the reply holds "1234", enrollment uses "1234", and a blank reply number falls back
            // to what was sent.
            val number = cardData?.number.nullIfBlank()
            enrollCard(number ?: cardNumber, unregisteredEnrollUrl, unregisteredEmc)
            return
        }

        // When fromCard yields null, nothing happens: no toast and no navigation.
        val state = CardDisplayState.fromCard(cardData) ?: return
        when (state) {
            CardDisplayState.ACTIVE_CARD,
            CardDisplayState.ACTIVE_DIGITAL,
            CardDisplayState.PENDING_CARD,
            CardDisplayState.PENDING_DIGITAL,
            CardDisplayState.FAILED_CARD,
            CardDisplayState.FAILED_DIGITAL,
            CardDisplayState.TRANSFERRING_CARD,
            CardDisplayState.TRANSFERRING_DIGITAL -> {
                // All eight states open the detail screen and finish this activity, but only the
                // two active states first show the linked toast.
                if (state == CardDisplayState.ACTIVE_CARD || state == CardDisplayState.ACTIVE_DIGITAL) {
                    Toast.makeText(requireActivity(), getString(R.string.linked_with_exclamation), Toast.LENGTH_LONG).show()
                }
                if (cardData != null) {
                    val intent = RewardCardDetailActivity.createIntent(cardData)
                    requireActivity().startActivity(intent)
                    activity?.finish()
                }
            }
            // An unlinked card only shows a toast, and the user stays on this screen to try again.
            CardDisplayState.NONE_CARD,
            CardDisplayState.NONE_DIGITAL -> {
                Toast.makeText(requireActivity(), getString(R.string.not_linked), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun resumePendingLink() {
        // The pending number is cleared before the request, so a later resume does not repeat the
        // lookup.
        val cardNumber = pendingCardNumber ?: return
        pendingCardNumber = null
        var progressDialog: ProgressDialog? = null

        // This uses the fragment's own cardData type, not the type from the earlier reply.
        val response = lookupCard(cardNumber, cardData.cardType)
            .compose(
                sideEffects(
                    {
                        progressDialog = ProgressDialog.show(
                            requireActivity(),
                            null,
                            getString(R.string.your_request_is_being_processed),
                            true
                        )
                    },
                    {
                        if (!requireActivity().isFinishing) {
                            progressDialog?.dismiss()
                        }
                    }
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleCardResult(it) },
                { reportRefreshError(it) }
            )
        compositeDisposable.add(response)
    }

    /**
     * Unlike handleCardLookup, this ignores signupUrl and shows no toast for active cards. For the
     * eight listed states, finish runs even when no intent could be built.
     */
    private fun handleCardResult(cardData: CardData?) {
        val state = CardDisplayState.fromCard(cardData) ?: return
        when (state) {
            CardDisplayState.ACTIVE_CARD,
            CardDisplayState.ACTIVE_DIGITAL,
            CardDisplayState.PENDING_CARD,
            CardDisplayState.PENDING_DIGITAL,
            CardDisplayState.FAILED_CARD,
            CardDisplayState.FAILED_DIGITAL,
            CardDisplayState.TRANSFERRING_CARD,
            CardDisplayState.TRANSFERRING_DIGITAL -> {
                cardData?.let { RewardCardDetailActivity.createIntent(it) }?.let { intent ->
                    startActivity(intent)
                }
                activity?.finish()
            }
            CardDisplayState.NONE_CARD,
            CardDisplayState.NONE_DIGITAL -> {
                Toast.makeText(requireActivity(), getString(R.string.not_linked), Toast.LENGTH_LONG).show()
            }
        }
    }

    // endregion

    // region Enrollment

    private fun enrollCard(cardNumber: String, enrollUrl: String, emc: String?) {
        var progressDialog: ProgressDialog? = null

        compositeDisposable.clear()
        // The activity must implement ConnectivityHost. The consumer profile feeds
        // enrollWithAddress, whose HTML string is then opened by enrollWithLookupResult.
        val disposable = (requireActivity() as ConnectivityHost).fetchConsumer().toMaybe()
            .flatMap(Function<ConsumerResponse, MaybeSource<String>> { profileData ->
                enrollWithAddress(enrollUrl, emc, cardNumber, profileData)
            })
            .compose(
                sideEffectsMaybe(
                    {
                        progressDialog = ProgressDialog.show(
                            requireActivity(),
                            null,
                            getString(R.string.your_request_is_being_processed),
                            true
                        )
                    },
                    {
                        // The same isFinishing guard as in linkCard keeps the dialog from being
                        // dismissed on an activity that is closing.
                        if (!requireActivity().isFinishing) {
                            progressDialog?.dismiss()
                        }
                    }
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> enrollWithLookupResult(cardNumber, enrollUrl, data) },
                { reportLinkError(it) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * This posts the card number and type. A missing service becomes Single.error, so the
     * subscriber's error handler runs instead of a crash.
     */
    private fun lookupCard(cardNumber: String, cardType: String?): Single<CardData> {
        return cardsService
            ?.postCards(CardsPostBody(cardNumber, cardType))
            ?.compose(fragmentConnectivityTransformer())
            ?: Single.error<CardData>(Exception("cardsService is null"))
    }

    /**
     * This has the same null handling as lookupCard. The country must already be an ISO alpha-2
     * code from enrollWithAddress.
     */
    private fun fetchAddress(postalCode: String, country: String): Single<AddressData> {
        return addressService
            ?.getAddress(postalCode = postalCode, country = country)
            ?.compose(fragmentConnectivityTransformer())
            ?: Single.error<AddressData>(Exception("addressService is null"))
    }

    private fun enrollWithLookupResult(
        cardNumber: String,
        enrollUrl: String,
        data: String
    ) {
        // This is set before the web view starts, so the onResume that follows returning from the
        // page looks the card up again.
        pendingCardNumber = cardNumber
        startActivity(
            WebViewActivity.createHtmlIntent(
                enrollUrl.replaceAfterLast("/", ""),
                data,
                title = "",
                navigationResourceDrawable = R.drawable.ic_close
            )
        )
    }

    private fun enrollWithAddress(
        enrollUrl: String,
        emc: String?,
        cardNumber: String,
        profileData: ConsumerResponse
    ): Maybe<String> {
        val postalCode = profileData.postalCode
        // The profile country is mapped through CountryLookup. An unknown country gives null,
        // which skips the address lookup.
        val country = profileData.country?.let { CountryLookup.findCountry(it)?.isoAlpha2 }
        // The address is fetched only when both postal code and country are non-blank. Any fetch
        // error becomes none, so enrollment still goes ahead without city and state.
        val addressResult = if (!postalCode.isNullOrBlank() && !country.isNullOrBlank()) {
            fetchAddress(postalCode, country)
                .map { addressData ->
                    addressToResult(addressData)
                }
                .onErrorReturn { error ->
                    errorToResult(error)
                }
        } else {
            Single.just<Option<AddressData>>(Option.none())
        }
        // The address, or null when absent, is passed on so buildEnrollmentRequest can decide
        // which fields to include.
        return addressResult
            .flatMap(Function<Option<AddressData>, SingleSource<String>> { addressData ->
                buildEnrollmentRequest(
                    enrollUrl,
                    emc,
                    cardNumber,
                    profileData,
                    addressData.valueOrNull()
                )
            })
            .toMaybe()
    }

    private fun addressToResult(addressData: AddressData): Option<AddressData> {
        return addressData.toOption()
    }

    /**
     * Every failure maps to none, whatever the error.
     */
    private fun errorToResult(error: Throwable): Option<AddressData> {
        return Option.none()
    }

    /**
     * Only the first result is searched. The first component whose types list contains the
     * requested type is returned, and a null at any level gives null.
     */
    private fun findAddressComponent(addressData: AddressData?, type: String): AddressComponent? {
        return addressData?.results?.firstOrNull()?.address_components?.firstOrNull { component ->
            component?.types?.any { it == type } == true
        }
    }

    private fun buildEnrollmentRequest(
        enrollUrl: String,
        emc: String?,
        cardNumber: String,
        profileData: ConsumerResponse?,
        addressData: AddressData?
    ): Single<String> {
        // Any status other than "OK", or no address at all, leaves City and State out.
        val addressOk = addressData?.status == "OK"
        // The number is parsed with the United States as the default region, so a number without a
        // country prefix is read as a US number.
        val countryCodeDefault = profileData?.internationalCellNumber?.let { cellNumber ->
            val phone = try {
                AllPointRewardsApplication.instance.phoneNumberUtil.parseNumber(cellNumber, Country.UNITED_STATES)
            } catch (e: Throwable) {
                null
            }
            // The profile's cell number is sent only when the parsed number's country code is 1.
            // Otherwise, or when parsing throws, both Phone and MobilePhone are left out.
            if (phone != null && phone.countryCode == 1) phone.nationalNumber.toString() else null
        }

        // Fields are added in this order: iframe, EST, EMC, CardNumber, profile fields, address
        // fields, phones and Birthdate. Absent values are left out by addIfPresent.
        val body = FormBody.Builder().apply {
            this.add("iframe", "enroll")
            this.add("EST", "1")
            addIfPresent("EMC", emc)
            this.add("CardNumber", cardNumber)
            addIfPresent("FirstName", profileData?.firstName)
            addIfPresent("LastName", profileData?.lastName)
            addIfPresent("Email", profileData?.email)
            addIfPresent("Street", profileData?.addressLine1)
            // City is the locality component's long_name and State is the
            // administrative_area_level_1 short_name, both gated by addressOk through
            // toUnitOrNull.
            addIfPresent("City", addressOk.toUnitOrNull()?.let { findAddressComponent(addressData, "locality") }?.long_name)
            addIfPresent("State", addressOk.toUnitOrNull()?.let { findAddressComponent(addressData, "administrative_area_level_1") }?.short_name)
            // Zip comes from the profile, not from the address lookup, so it is sent even when the
            // lookup failed.
            addIfPresent("Zip", profileData?.postalCode)
            addIfPresent("Phone", countryCodeDefault)
            addIfPresent("MobilePhone", countryCodeDefault)
            // A blank birth date is skipped. A value that does not match "yyyy-MM-dd HH:mm:ss'Z'"
            // parses to null, and no Birthdate field is sent.
            val birthdate = profileData?.birthDate?.let { it.nullIfBlank() }?.let { value ->
                val date = try {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US).parse(value)
                } catch (e: Throwable) {
                    null
                }
                date?.let { formatDate("MM/dd/yyyy", it) }
            }
            addIfPresent("Birthdate", birthdate)
        }.build()

        // postEnrollment runs when the Single is subscribed, using whatever scheduling the
        // composed transformer applies.
        return Single.create(SingleOnSubscribe<String> { emitter -> postEnrollment(enrollUrl, body, emitter) })
            .compose(fragmentConnectivityTransformer())
    }

    private fun postEnrollment(enrollUrl: String, body: FormBody, emitter: SingleEmitter<String>) {
        try {
            val request = Request.Builder().url(enrollUrl).post(body).build()
            val client = AllPointRewardsApplication.instance.httpClient
            val call = client.newCall(request)
            // Disposing the subscription, for example through compositeDisposable.clear, cancels
            // the HTTP call in progress.
            emitter.setCancellable { call.cancel() }
            val response = FirebasePerfOkHttpClient.execute(call)
            // A success emits the body as text. A null body becomes an empty string, which is
            // still passed to the web view.
            if (response.isSuccessful) {
                val enrollSuccessString = response.body()?.string().orEmpty()
                emitter.onSuccess(enrollSuccessString)

            } else {
                // A non-success status becomes a retrofit HttpException, so the error carries the
                // HTTP response.
                emitter.onError(retrofit2.HttpException(retrofit2.Response.error<Any>(response.body()!!, response)))
            }
        } catch (exc: IOException) {
            emitter.onError(exc)
        }
    }

    // endregion

    // region Errors

    private fun reportSignupError(error: Throwable?) {
        // A null error is replaced with ShareException, so the shared error handler always
        // receives an exception.
        val fallback = requireActivity().combinedErrorHandler()
        (error ?: ShareException()).let(fallback)
    }

    /**
     * This handles failures of the enrollment chain from enrollCard, with the same null
     * replacement as reportSignupError.
     */
    private fun reportLinkError(error: Throwable?) {
        val fallback = requireActivity().combinedErrorHandler()
        (error ?: ShareException()).let(fallback)
    }

    /**
     * This handles failures of the lookup started in resumePendingLink, again passing a
     * ShareException when the error is null.
     */
    private fun reportRefreshError(error: Throwable?) {
        val fallback = requireActivity().combinedErrorHandler()
        (error ?: ShareException()).let(fallback)
    }

    // endregion
}
