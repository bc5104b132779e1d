/*
 * Runs a mobile payment flow inside one activity by swapping fragments in a single container.
 * Every screen (welcome, loader, message, store picker, login, transaction) is reached by starting
 * this same activity with an intent whose action names the screen, and loadFragment turns that
 * action into a fragment. Fragments call back through the listener interfaces. pay() and
 * receipts() run as suspend sequences under rxSingle, and they pause at store picking and login
 * until storeSelected or login pushes a value into a PublishSubject. Failures from those sequences
 * go to handleError, which shows a message screen, runs an Action or shows an alert. The shared
 * mutable state is the disposables, the subjects (recreated before each wait), the one-shot
 * back-stack flag and the cached authorization header.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Base64
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.config.featureLogoUrl
import com.evrovia.allpointsrewards.core.config.learnMoreLink
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.supportedPosOptions
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import com.evrovia.allpointsrewards.core.config.SupportedPos
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.ActivateStorePump
import com.evrovia.allpointsrewards.model.Api2ZiplineService
import com.evrovia.allpointsrewards.model.AuthToken
import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.FindStores
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Pos
import com.evrovia.allpointsrewards.model.Store
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.TransactionResult
import com.evrovia.allpointsrewards.model.TransactionResults
import com.evrovia.allpointsrewards.model.TransactionResultsResponse
import com.evrovia.allpointsrewards.model.TransactionResultsWithMaxRow
import com.evrovia.allpointsrewards.model.TransactionWithMaxRow
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.getPosName
import com.evrovia.allpointsrewards.model.getZiplineInstances
import com.evrovia.allpointsrewards.model.getZiplineStore
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import com.evrovia.allpointsrewards.model.saveZiplineStores
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.cardManagement.CardDisplayState
import com.evrovia.allpointsrewards.view.cardManagement.CardRegistrationState
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.loadCards
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginIdMixinProvider
import com.evrovia.allpointsrewards.view.launcher.LoginStateHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.getLoginIdSingle
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.PickPumpListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsActivityResult
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.showAlertDialog
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.either.Either
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.rx.cacheOnSuccess
import app.rx.zipToTriples
import app.rx.zipWith
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.share.ShareException
import app.font.FontFamily
import app.api.UnitConverter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxSingle
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicReference

/**
 * Each listener interface is a callback target for the hosted fragments. The provider and host
 * roles are met by the mixin fields, which are set in onCreate or, for loginIdMixin, at
 * construction.
 */
class MobilePayActivity : BaseActivity(),
    WelcomeListener,
    LoginListener,
    PickStoreListener,
    PickPumpListener,
    MessageListener,
    ToolbarHost,
    LoginIdMixinProvider,
    LocationMixinProvider,
    ConnectivityHost {

    /**
     * Intent builders and launchers. Each one targets MobilePayActivity itself, so every screen
     * change re-enters this class and is resolved by loadFragment from the intent action and
     * extras.
     */
    companion object {
        /**
         * Bundle keys that are shared with the fragments' newInstance factories, which read the
         * same names from intent.extras.
         */
        const val EMAIL_KEY = "email"
        const val ERROR_KEY = "error"
        const val LOADER_TEXT_KEY = "loaderText"
        const val LOADER_TEXT_DELAY_IN_MS_KEY = "loaderTextDelayInMs"
        const val BUTTON_TEXT_KEY = "buttonText"
        const val MESSAGE_KEY = "message"
        const val STORES_KEY = "stores"
        const val TRANSACTION_KEY = "transaction"
        /**
         * Under this key the screens receive the Basic authorization header built by ziplineKey,
         * not the raw API token.
         */
        const val ZIPLINE_KEY = "ziplineKey"
        const val ZIPLINE_AUTH_TIMEOUT = 60L

        /**
         * Passed to the pump picker bottom sheet as the number of selectable pump positions.
         */
        private const val MAX_PUMP_COUNT = 64

        /**
         * Error ID that every Zipline response handler here treats as success; any other ID
         * becomes an error or a retry.
         */
        const val ZIPLINE_NO_ERROR = 0
        /**
         * Returned by getAuthToken for rejected credentials. postZiplineLogin turns it into
         * Either.left so that the login screen is shown again with the server message.
         */
        private const val ZIPLINE_LOGIN_ERROR = 101
        /**
         * Returned by activateStorePump. It becomes a message whose OK button restarts the whole
         * pay flow.
         */
        private const val ZIPLINE_UNKNOWN_POSITION = 233
        /**
         * ZIPLINE_LOCATION_TIMEOUT and ZIPLINE_LOCATION_ACCURACY are passed to askLocationMaybe by
         * getLocation, for both the initial fix and the fresh fix taken at pump activation.
         */
        private const val ZIPLINE_LOCATION_TIMEOUT = 10L
        private const val ZIPLINE_LOCATION_ACCURACY = 60.0f
        /**
         * Becomes a message whose OK button goes back, which ends the loginRecursive retry loop
         * instead of showing the login screen again.
         */
        private const val ZIPLINE_LOGIN_ACCOUNT_LOCKED = 103 // Stop Pay Attempts

        /**
         * Welcome intent with no extras, and the only public way into the flow.
         */
        fun getIntent(): Intent = getScreenIntent(Screen.WELCOME)

        fun start(context: Context) {
            context.startActivity(getIntent())
        }

        /**
         * The loader text may be null; the key is still written, and the delay defaults to 0 ms.
         */
        private fun getLoaderIntent(context: Context, loaderText: String? = null, loaderTextDelayInMs: Long = 0): Intent {
            val b = Bundle()
            b.putString(LOADER_TEXT_KEY, loaderText)
            b.putLong(LOADER_TEXT_DELAY_IN_MS_KEY, loaderTextDelayInMs)
            return getScreenIntent(Screen.LOADER, b)
        }

        /**
         * Shown at the start of pay() and receipts() and before each login post, so a spinner
         * covers every network wait.
         */
        private fun showLoader(context: Context, loaderText: String? = null, loaderTextDelayInMs: Long = 0) {
            context.startActivity(getLoaderIntent(context, loaderText, loaderTextDelayInMs))
        }

        /**
         * The email pre-fills the login screen. The error, when non-null, is the server message
         * from a failed attempt.
         */
        private fun getLoginIntent(context: Context, email: String, error: String? = null): Intent {
            val b = Bundle()
            b.putString(EMAIL_KEY, email)
            b.putString(ERROR_KEY, error)
            return getScreenIntent(Screen.LOGIN, b)
        }

        private fun startLogin(context: Context, email: String, error: String? = null) {
            context.startActivity(getLoginIntent(context, email, error))
        }

        /**
         * A lambda cannot go into a Bundle, so the button callback is stored on the activity as
         * buttonPressed. Each new message screen overwrites it, and a missing button or a null
         * onClick leaves a no-op.
         */
        private fun getMessageIntent(activity: MobilePayActivity, text: String?, button: MessageButton? = null): Intent {
            val b = Bundle()
            b.putString(MESSAGE_KEY, text)
            if (button == null) {
                activity.buttonPressed = {}
            } else {
                b.putString(BUTTON_TEXT_KEY, button.title)
                activity.buttonPressed = button.onClick ?: {}
            }
            return getScreenIntent(Screen.MESSAGE, b)
        }

        private fun startMessage(activity: MobilePayActivity, text: String?, button: MessageButton? = null) {
            activity.startActivity(getMessageIntent(activity, text, button))
        }

        /**
         * The transaction travels as a Parcelable next to the header that the transaction screen
         * uses for later Zipline calls.
         */
        private fun getTransactionIntent(transaction: Transaction, ziplineKey: String): Intent {
            val b = Bundle()
            b.putParcelable(TRANSACTION_KEY, transaction)
            b.putString(ZIPLINE_KEY, ziplineKey)
            return getScreenIntent(Screen.TRANSACTION, b)
        }

        private fun showTransaction(context: Context, transaction: Transaction, ziplineKey: String) {
            context.startActivity(getTransactionIntent(transaction, ziplineKey))
        }

        /**
         * Stores are put as a Parcelable array because Bundle has no typed List-of-Parcelable
         * putter used here.
         */
        private fun getStorePickerIntent(stores: List<Store>, ziplineKey: String): Intent {
            val b = Bundle()
            b.putParcelableArray(STORES_KEY, stores.toTypedArray())
            b.putString(ZIPLINE_KEY, ziplineKey)
            return getScreenIntent(Screen.PICK_STORE, b)
        }

        /**
         * Finds the loader by the tag loadFragment gives it, which is the intent action string. It
         * returns null when no loader is showing or the tagged fragment is of another type.
         */
        private fun setLoaderText(activity: AppCompatActivity, text: String? = null, delayInMs: Long = 0): Unit? {
            val loaderFragment = activity.supportFragmentManager.findFragmentByTag(IntentAction.LOADER_ACTION.action)
            return (loaderFragment as? LoaderMobilePayFragment)?.setText(text, delayInMs)
        }

        private fun startStorePicker(context: Context, stores: List<Store>, ziplineKey: String) {
            context.startActivity(getStorePickerIntent(stores, ziplineKey))
        }

        /**
         * One entry per fragment screen; getScreenIntent maps each to an IntentAction.
         */
        enum class Screen {
            WELCOME,
            LOADER,
            MESSAGE,
            PICK_STORE,
            LOGIN,
            TRANSACTION
        }

        /**
         * The action strings double as fragment tags, so changing one also changes what
         * setLoaderText can find.
         */
        enum class IntentAction(val action: String) {
            WELCOME_SCREEN_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.WELCOME_SCREEN"),
            LOADER_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.LOADER"),
            MESSAGE_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.MESSAGE"),
            PICK_STORE_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.PICK_STORE"),
            LOGIN_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.LOGIN"),
            TRANSACTION_ACTION("com.evrovia.eaglerewards.view.mobilePay.mobilePayV2.action.TRANSACTION");

            companion object {
                /**
                 * Matching ignores case. A null or unknown action throws, so any intent that
                 * reaches loadFragment must carry one of these actions.
                 */
                fun byType(action: String?): IntentAction =  IntentAction.values().firstOrNull { intent ->
                    intent.action.equals(action, ignoreCase = true)
                } ?: throw NullPointerException("Intent Action Could Not Be Found")
            }
        }

        /**
         * ADD is used only for the first screen of a fresh activity. REPLACE swaps the current
         * screen with a fade.
         */
        enum class FragmentTransactionType {
            ADD,
            REPLACE
        }

        /**
         * Uses the application instance as the Context, so callers don't need to pass one to build
         * an intent.
         */
        private fun getScreenIntent(screen: Screen, extras: Bundle? = null): Intent =
            Intent(AllPointRewardsApplication.instance, MobilePayActivity::class.java)
            .setAction(
                when (screen) {
                    Screen.WELCOME -> IntentAction.WELCOME_SCREEN_ACTION.action
                    Screen.LOADER -> IntentAction.LOADER_ACTION.action
                    Screen.MESSAGE -> IntentAction.MESSAGE_ACTION.action
                    Screen.PICK_STORE -> IntentAction.PICK_STORE_ACTION.action
                    Screen.LOGIN -> IntentAction.LOGIN_ACTION.action
                    Screen.TRANSACTION -> IntentAction.TRANSACTION_ACTION.action
                }
            )
            .also {intent ->
                extras?.let {
                    // Extras are copied into the intent only when a Bundle was given; the welcome
                    // intent has none.
                    intent.putExtras(it)
                }
            }
    }

    override lateinit var connectivityMixin: ConnectivityMixin
    override lateinit var locationMixin: LocationMixin
    override lateinit var toolbarMixin: ToolbarHolder
    /**
     * Built at construction rather than in onCreate because it is a val that holds a reference to
     * this activity.
     */
    override val loginIdMixin: LoginStateHolder = LoginStateHolder(this)
    /**
     * Created in onCreate and cleared by onBackPressed and onDestroy, which cancels any running
     * pay or receipts chain.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Reassigned by showZiplineLogin before the login screen can emit. login() calling onNext
     * before the first assignment would throw on the uninitialized lateinit.
     */
    private lateinit var loginSubject: PublishSubject<Triple<String, String, Boolean>>
    /**
     * Reassigned by showStoreSelection before the picker is shown, so a selection from an earlier
     * run cannot complete a new wait.
     */
    private lateinit var pickStoreSubject: PublishSubject<Triple<Store, PayTransactionType, Int?>>
    /**
     * One-shot flag. onStartWelcome sets it, the next loadFragment consumes it, and onBackPressed
     * resets it.
     */
    private var addFragmentToBackStack = false

    /**
     * The services are created lazily on first use. The long-timeout client serves only pump
     * activation, which can block while the pump responds.
     */
    private val api2ZiplineService: Api2ZiplineService by lazy { Api2ZiplineServiceFactory() }
    internal val ziplineService: ZiplineService by lazy { ZiplineServiceFactory() }
    private val ziplineServiceLongTimeout: ZiplineService by lazy { LongTimeoutZiplineServiceFactory() }
    /**
     * Storage handed to cacheOnSuccess in ziplineKey for the computed header, shared by pay() and
     * receipts() in this activity.
     */
    private val cache = AtomicReference<String>()

    override var pumpSelected: ((Int) -> Unit)? = {}
    /**
     * Invoked by the message screen's button. getMessageIntent replaces it every time a message is
     * built.
     */
    override var buttonPressed: () -> Unit = {}

    fun getToolbar(): Toolbar? = findViewById(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_pay_2)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        // A blank logo URL becomes null before it reaches the loader.
        GlideLoader.with(this).load(featureLogoUrl.nullIfBlank()).into(findViewById<ImageView>(R.id.logo))
        setBackground(findViewById<FrameLayout>(R.id.root_layout))
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = getTintedDrawable(R.drawable.ic_arrow_back, R.color.white)
        // The toolbar back arrow goes through the same fragment-popping logic as the system back
        // button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Must exist before any fragment loads, because fragments may trigger onPay or
        // onViewReceipts right away.
        disposables = CompositeDisposable()
        // Pushes the coordinator below the status bar. The insets are returned unchanged so other
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.root_layout)) { _, insets ->
            findViewById<CoordinatorLayout>(R.id.coordinator_layout).setPadding(0, insets.systemWindowInsetTop, 0, 0)

            insets
        }
        // On recreation the fragments that the framework restored are replaced by a fresh one
        // built from getIntent(). onNewIntent never calls setIntent, so this is the intent that
        // created the activity, and clearing the back stack afterwards drops the restored history.
        if (savedInstanceState != null) {
            intent?.let {
                loadFragment(intent = it, type = FragmentTransactionType.REPLACE)
            }
            clearFragmentBackStack()
        } else {
            intent?.let {
                loadFragment(intent = it, type = FragmentTransactionType.ADD)
            }
        }
    }

    /**
     * Screen intents delivered to an existing instance swap the current fragment with a fade.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            loadFragment(intent = it, type = FragmentTransactionType.REPLACE)
        }
    }

    /**
     * Disposing the rxSingle subscriptions also cancels the suspended pay or receipts coroutine,
     * so no screen is started after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * Forwards the result to each helper in turn. Coming back from receipts, and a card becoming
     * registered or unregistered in the card detail screen, both step the flow back one screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        RegisterActivity.handleResult(requestCode, resultCode, data) { }
        onLocationActivityResult(requestCode, resultCode, data)
        ReceiptsActivity.onActivityResult(requestCode, resultCode, data) {
            when(it) {
                ReceiptsActivityResult.OnBackPressed -> { onBackPressed() }
                else -> { }
            }
        }
        RewardCardDetailActivity.handleResult(requestCode, resultCode, data) {
            when(it) {
                CardRegistrationState.Unregistered,
                CardRegistrationState.Registered -> { onBackPressed() }
                else -> { }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * With an empty back stack the activity finishes as usual. Otherwise the running flow is
     * cancelled first, so a pending store or login wait cannot push another screen, and then the
     * top fragment is removed and the back stack popped.
     */
    override fun onBackPressed() {
        addFragmentToBackStack = false
        if (supportFragmentManager.backStackEntryCount == 0)
            super.onBackPressed()
        else {
            disposables.clear()
            supportFragmentManager.beginTransaction().also {
                // Removes the most recently added fragment explicitly, because screens loaded
                // without addToBackStack are not undone by popBackStack.
                it.remove(supportFragmentManager.fragments.last())
            }.also {
                // A state-loss commit lets back work even after onSaveInstanceState.
                it.commitAllowingStateLoss()
            }
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * popBackStack is asynchronous. The count is read once, so the loop queues exactly that many
     * pops, for example three entries give three queued pops.
     */
    private fun clearFragmentBackStack() {
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
    }

    private fun loadFragment(intent: Intent, type: FragmentTransactionType) {
        supportFragmentManager.beginTransaction().also { transaction ->

            val intentAction = IntentAction.byType(intent.action)

            // Fragments that take arguments receive the whole extras Bundle and read the
            // companion's keys themselves.
            val fragment: Fragment = when (intentAction) {
                IntentAction.LOGIN_ACTION -> LoginMobilePayFragment.newInstance(intent.extras)
                IntentAction.PICK_STORE_ACTION -> PickStoreMobilePayFragment.newInstance(intent.extras)
                IntentAction.WELCOME_SCREEN_ACTION -> WelcomeMobilePayFragment.newInstance()
                IntentAction.MESSAGE_ACTION -> MessageMobilePayFragment.newInstance(intent.extras)
                IntentAction.LOADER_ACTION -> LoaderMobilePayFragment.newInstance(intent.extras)
                IntentAction.TRANSACTION_ACTION -> TransactionMobilePayFragment.newInstance(intent.extras)
            }

            when(type) {
                FragmentTransactionType.ADD -> {
                    // The action string is used as the fragment tag; setLoaderText depends on it.
                    transaction.add(R.id.fragment_container, fragment, intent.action)
                }
                FragmentTransactionType.REPLACE -> {
                    transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    transaction.replace(R.id.fragment_container, fragment, intent.action)
                }
            }

            // Only a screen flagged by onStartWelcome goes onto the back stack, and the flag is
            // cleared so the following screens replace in place.
            if (addFragmentToBackStack) {
                transaction.addToBackStack(null)
                addFragmentToBackStack = false
                // Plain commit throws if state has already been saved. The other screens, which
                // are often loaded from background callbacks, use the state-loss variant.
                transaction.commit()
            } else {
                transaction.commitAllowingStateLoss()
            }
        }
    }

    // Welcome Screen Listener
    override fun onStartWelcome() {
        // Makes the next screen a back-stack entry, so back from it returns to welcome.
        addFragmentToBackStack = true
    }

    /**
     * Runs receipts() on the IO scheduler. Failures are handled on the main thread and the
     * subscription is tracked for cancellation.
     */
    override fun onViewReceipts() {
        rxSingle { receipts() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ignore, { throwable ->
                handleError(throwable)
            }).also {
                disposables.add(it)
            }
    }

    override fun onLearnMore() {
        learnMore()
    }

    /**
     * Also the restart hook: the retry buttons of location, range and pump-position messages call
     * it to rerun the whole flow from the loader.
     */
    override fun onPay() {
        rxSingle { pay() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ignore, { throwable ->
                handleError(throwable)
            }).also {
                disposables.add(it)
            }
    }

    override fun showPumpSelection(pumpPosition: Int?) {
        // With no previous pump position the sheet starts at 0.
        SelectPumpBottomSheetMobilePayFragment.show(supportFragmentManager, MAX_PUMP_COUNT, pumpPosition ?: 0)
    }

    private fun learnMore(): Single<Unit> {
        // A missing link still opens the web view, with an empty URL.
        val link = learnMoreLink ?: ""
        startActivity(WebViewActivity.createWebUrlIntent(link))
        return Single.just(Unit)
    }

    // Pick Store Screen Listener
    override fun storeSelected(store: Store, type: PayTransactionType, amount: Int?) {
        // Resumes the pay() coroutine waiting in chooseZiplineStore; only the first emission after
        // the picker opens is used.
        pickStoreSubject.onNext(Triple(store, type, amount))
    }

    // Login Screen Listener
    override fun login(email: String, pin: String, rememberEmail: Boolean) {
        // Resumes the coroutine waiting in loginRecursive with the credentials and the remember
        // flag; the flag is ignored there.
        loginSubject.onNext(Triple(email, pin, rememberEmail))
    }

    private fun handleError(throwable: Throwable?) {
        // A null throwable is treated as a ShareException so the generic alert path still runs.
        val error = throwable ?: ShareException()
        when (error) {
            is ZiplineMessage -> startMessage(this, error.message, error.button)
            is Action -> error.block()
            else -> {
                // Anything other than a ZiplineMessage or an Action is logged, then shown as an
                // alert through combinedErrorHandler, which also gets a back-press callback.
                logException(error)
                val maybeError = Maybe.just(error)
                val handler = combinedErrorHandler(
                    { message: String, onFinish: () -> Unit ->
                        showAlertDialog(message, onFinish, FontFamily.MONTSERRAT)
                    },
                    { onBackPressed() }
                )
                maybeError.valueOrNull()?.let(handler) ?: Maybe.none()
            }
        }
    }

    /**
     * The steps are ordered: loader, login check, cards, location and header, card validation,
     * location check, nearby stores, store pick, POS check, optional login, build, optional pump
     * activation, transaction screen. Any thrown error stops the chain and reaches handleError
     * through onPay.
     */
    private suspend fun pay() {
        showLoader(this)
        // Throws an Action that goes back when no login ID is present.
        this.checkUserLogin()
        // A null card source ends the flow silently, with the loader left on screen.
        val cardData = cards() ?: return
        val currentLocation = currentLocation()
        val zipline = key()
        // The three sources are combined and awaited together, and none starts before this call.
        val (cardList, optionalLocation, ziplineKey) = this.get(cardData, currentLocation, zipline)
        val (ziplineCard, mobileIdCard) = getZiplineCardAndId(cardList)
        // No location fix throws a message with a try-again button.
        val location: Location = verifyLocation(optionalLocation)
        val (stores, supportedPos) = getStoresAndPosConfig(location, ziplineKey)
        // Suspends until the user picks a store in the picker screen.
        val (store, type, amount) = showStoreSelection(stores, ziplineKey)
        val pos = getStorePos(store, type, supportedPos)
        // Digital (MRD) payment skips the Zipline login; the other POS types need an auth token
        // and session.
        val ziplineAuthorization:  Maybe<AuthTokenResponse> = when (pos) {
            Pos.MRD -> Maybe.none()
            else -> showZiplineLogin(pos, store, type, ziplineKey)
        }
        val transaction = buildTransaction(
            ziplineCard = ziplineCard,
            mobileIdCard = mobileIdCard,
            location = location,
            store = store,
            pos = pos,
            type = type,
            amount = amount,
            authorization = ziplineAuthorization,
        )
        // Only Commander pay-at-pump activates a pump before the transaction screen. The returned
        // transaction is not used, but an activation error still aborts the flow.
        if (transaction is CommanderAtPumpTransaction) {
            this.activatePump(transaction, ziplineKey)
        }
        showTransaction(this, transaction, ziplineKey)
    }

    private suspend fun buildTransaction(
        ziplineCard: CardData,
        mobileIdCard: CardData,
        location: Location,
        store: Store,
        pos: Pos,
        type: PayTransactionType,
        amount: Int?,
        authorization: Maybe<AuthTokenResponse>
    ): Transaction = getTransaction(
        ziplineCard = ziplineCard,
        mobileIdCard = mobileIdCard,
        location = location,
        store = store,
        pos = pos,
        type = type,
        amount = amount,
        authorization = authorization
    ).await()

    /**
     * Chooses the transaction type from POS and payment type. For example, RLM with STORE needs a
     * pseudo card number, which showZiplineLogin requested because that is the one case where
     * isPrePostPay is true.
     */
    private fun getTransaction(
        ziplineCard: CardData,
        mobileIdCard: CardData,
        location: Location,
        store: Store,
        pos: Pos,
        type: PayTransactionType,
        amount: Int?,
        authorization: Maybe<AuthTokenResponse>
    ): Single<Transaction> {
        return when (pos) {
            Pos.MRD -> {
                when (type) {
                    PayTransactionType.STORE -> {
                        Single.just(
                            MrdInStoreTransaction(
                                location = location,
                                store = store,
                                ziplineCard = ziplineCard,
                                mobileId = mobileIdCard
                            )
                        )
                    }
                    PayTransactionType.PUMP -> {
                        // Digital (MRD) Currently Not Allowed To Pay At Pump Preference
                        getTransactionThrowError("MRD PUMP is not currently supported")
                    }
                }
            }
            Pos.COMMANDER -> {
                // Commander and RLM both fail early if no authorization arrived, which can only
                // happen if pos was MRD upstream.
                val authorizationResponse = authorization.valueOrNull()
                    ?: return getTransactionThrowError("Zipline Authorization not present in transaction")
                // The pair is session ID first and token second; startPump sends only the token.
                val authorizationPair = Pair(authorizationResponse.sessionID, authorizationResponse.token)
                when (type) {
                    PayTransactionType.STORE -> {
                        Single.just(
                            CommanderInStoreTransaction(
                                authorization = authorizationPair,
                                location = location,
                                store = store,
                                ziplineCard = ziplineCard,
                                mobileId = mobileIdCard
                            )
                        )
                    }
                    PayTransactionType.PUMP -> {
                        // For pump transactions, amount carries the chosen pump number, not a
                        // money value.
                        if (amount == null) {
                            getTransactionThrowError("Commander Pump Position not present in transaction")
                        } else {
                            Single.just(
                                CommanderAtPumpTransaction(
                                    pumpNumber = amount,
                                    authorization = authorizationPair,
                                    location = location,
                                    store = store,
                                    ziplineCard = ziplineCard,
                                    mobileId = mobileIdCard
                                )
                            )
                        }
                    }
                }
            }
            Pos.RLM -> {
                val authorizationResponse = authorization.valueOrNull()
                    ?: return getTransactionThrowError("Zipline Authorization not present in transaction")
                val authorizationPair = Pair(authorizationResponse.sessionID, authorizationResponse.token)
                when (type) {
                    PayTransactionType.STORE -> {
                        // The login response's pseudo card number is required for RLM in-store;
                        // without it the build fails.
                        val pseudo = authorizationResponse.pseudoCardNumber
                            ?: return getTransactionThrowError("pseudoCardNumber not present in transaction")
                        Single.just(
                            RlmInStoreTransaction(
                                authorization = authorizationPair,
                                pseudoCardNumber = pseudo,
                                location = location,
                                store = store,
                                ziplineCard = ziplineCard,
                                mobileId = mobileIdCard
                            )
                        )
                    }
                    PayTransactionType.PUMP -> {
                        Single.just(
                            RlmAtPumpTransaction(
                                authorization = authorizationPair,
                                location = location,
                                store = store,
                                ziplineCard = ziplineCard,
                                mobileId = mobileIdCard
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Wraps the text in a plain Exception, so handleError shows it as a generic alert rather than
     * a message screen.
     */
    private fun getTransactionThrowError(stringResource: String? = null): Single<Transaction> {
        return Single.error(Exception(stringResource))
    }

    private suspend fun activatePump(transaction: CommanderAtPumpTransaction, ziplineKey: String): Transaction = startPump(
        transaction = transaction,
        ziplineKey = ziplineKey
    ).await()

    /**
     * Takes a fresh location at activation time and compares it against the store coordinates
     * before asking Zipline to unlock the pump.
     */
    private fun startPump(transaction: CommanderAtPumpTransaction, ziplineKey: String): Single<Transaction> = getLocation()
        .flatMap<Transaction> { optionalLocation ->
            optionalLocation.valueOrNull()?.let { location ->
                val distanceArray = FloatArray(1)
                Location.distanceBetween(
                    location.latitude,
                    location.longitude,
                    transaction.store.latitude,
                    transaction.store.longitude,
                    distanceArray
                )
                // The allowance is the configured radius in metres plus both fixes' accuracy. If
                // milesToMeters(storeRadius) gave 800 m and the accuracies were 30 m and 20 m, the
                // phone must be within 850 m of the store.
                if (distanceArray[0] <= UnitConverter.milesToMeters(storeRadius.toDouble()) + transaction.location.accuracy + location.accuracy) {
                    // Only the token half of the authorization pair goes into the request,
                    // together with the pump number, store identifiers and merchant ID.
                    ziplineServiceLongTimeout.activateStorePump(ziplineKey, ActivateStorePump(
                        authorization = transaction.authorization.second,
                        storePump = StorePump(
                            transaction.pumpNumber,
                            transaction.store.storeID,
                            transaction.store.storeCode
                        ),
                        merchantID = transaction.store.merchantID,
                    ))
                        .compose(connectivityTransformer(FontFamily.MONTSERRAT))
                        .doOnSubscribe {
                            // Switches the loader to the pump instruction after the
                            // resource-defined delay, while the long-timeout call is in flight.
                            setLoaderText(
                                this@MobilePayActivity,
                                getString(R.string.please_see_pump_display_for_next_steps),
                                resources.getInteger(R.integer.mobile_pay_blocking_pump_message_delay_ms).toLong()
                            )
                        }
                        .observeOn(Schedulers.io())
                        .flatMap<Transaction> { response ->
                            when(response.error.ID) {
                                // On success the same transaction object is passed through
                                // unchanged.
                                ZIPLINE_NO_ERROR -> Single.just(transaction)
                                ZIPLINE_UNKNOWN_POSITION -> {
                                    Single.error<Transaction>(
                                        ZiplineMessage(
                                            response.error.message,
                                            MessageButton(getString(R.string.okay)) {
                                                // OK reruns the whole pay flow, so the user can pick
                                                // the pump again.
                                                onPay()
                                            }
                                        )
                                    )
                                }
                                else -> Single.error<Transaction>(ZiplineError(response.error.message))
                            }
                        }
                } else {
                    // Out of range: the refresh button reruns pay(), which takes a new location.
                    Single.error<Transaction>(
                        ZiplineMessage(getString(R.string.store_out_of_range), MessageButton(getString(R.string.refresh_location)) {
                            onPay()
                        })
                    )
                }
            } ?: Single.error<Transaction>(
                ZiplineMessage(
                    getString(R.string.unable_to_get_location), MessageButton(getString(R.string.try_again)) {
                        // No fresh fix: try again reruns the whole flow.
                        onPay()
                    })
            )
        }

    /**
     * Shows the loader, checks login, fetches the header, queries every saved Zipline session,
     * converts the results and opens ReceiptsActivity for a result.
     */
    private suspend fun receipts() {
        showLoader(this)
        this.checkUserLogin()
        val ziplineKey = get(key())
        val transactions = getTransactions(ziplineKey)
        val receipts = this.buildReceipts(transactions)
        showReceipts(this, receipts)
    }

    /**
     * A null list from the report becomes the no-receipts message rather than an empty screen.
     */
    private suspend fun buildReceipts(transactions: List<TransactionResult>?): List<ReceiptItem> =
        transformZiplineTransactionsToReceipts(transactions).await()

    private suspend fun getTransactions(ziplineKey: String): List<TransactionResult>? {
        return getZiplineTransactionsByReportWithMaxRow(ziplineKey).await().transactionResults
    }

    private fun showReceipts(activity: Activity, receipts: List<ReceiptItem>) {
        ReceiptsActivity.startForResult(activity, receipts)
    }

    /**
     * For each result the fuel part is used if present, otherwise the inside-store part; results
     * with neither are dropped. Store names come from the locally saved stores, and an unknown
     * store ID gives an empty name and address.
     */
    private fun transformZiplineTransactionsToReceipts(
        transactions: List<TransactionResult>?
    ): Single<List<ReceiptItem>> = transactions?.let { results ->
        val receipts = results.mapNotNull { result ->
            result.fuelTransactionResult?.let { fuel ->
                val lineItems = fuel.salesItems?.map { item ->
                    ReceiptLineItem(item.description, item.amount, fuel.currencyType)
                }?.let { items ->
                    if (items.isNotEmpty()) {
                        // Sales lines are followed by a Total line. For example, two sales items
                        // give three lines, the last one labelled Total with the fuel amount.
                        listOf(items, listOf(ReceiptLineItem("Total", fuel.amount, fuel.currencyType))).flatten()
                    } else {
                        // A null or empty sales list gives no line items at all, so no lone Total
                        // line appears.
                        null
                    }
                }
                // Looks up stores saved earlier by getZiplineStores, so receipts for stores never
                // fetched on this device show blanks.
                val ziplineStore = getZiplineStore(fuel.storeID)
                // The trimmed multi-line detail holds approval code, transaction ID and pump ID,
                // one per line.
                ReceiptItem(
                    ziplineStore?.name ?: "",
                    ziplineStore?.address ?: "",
                    fuel.transactionDate,
                    fuel.amount,
                    fuel.currencyType,
                    """
                        ${getString(R.string.npc_auth_number, fuel.npcApprovalCode)}
                        ${getString(R.string.transaction_id, fuel.transactionID)}
                        ${getString(R.string.pump_number, fuel.pumpID)}
                    """.trimIndent(),
                    lineItems
                )
            } ?: result.insideStoreTransactionResult?.let { inside ->
                val ziplineStore = getZiplineStore(inside.storeID)
                // In-store receipts carry no line items and no pump line.
                ReceiptItem(
                    ziplineStore?.name ?: "",
                    ziplineStore?.address ?: "",
                    inside.transactionDate,
                    inside.amount,
                    inside.currencyType,
                    """
                        ${getString(R.string.npc_auth_number, inside.npcApprovalCode)}
                        ${getString(R.string.transaction_id, inside.transactionID)}
                    """.trimIndent()
                )
            }
        }
        // Results that produced nothing usable get the same message as a null list; its OK goes
        // back.
        if (receipts.isEmpty()) {
            Single.error<List<ReceiptItem>>(ZiplineMessage(
                message = getString(R.string.no_receipts_sentence_case),
                button = MessageButton(getString(R.string.okay)) {
                    onBackPressed()
                }
            ))
        } else {
            Single.just<List<ReceiptItem>>(receipts)
        }
    } ?: Single.error(ZiplineMessage(
        message = getString(R.string.no_receipts_sentence_case),
        button = MessageButton(getString(R.string.okay)) {
            onBackPressed()
        }
    ))

    private suspend fun showStoreSelection(
        stores: List<Store>,
        ziplineKey: String,
    ): Triple<Store, PayTransactionType, Int?> {
        // A new subject per run: PublishSubject does not replay, and a fresh one keeps an old
        // emission from completing this wait.
        pickStoreSubject = PublishSubject.create()
        return chooseZiplineStore(
            observable = pickStoreSubject,
            stores = stores,
            ziplineKey = ziplineKey
        ).await()
    }

    private suspend fun showZiplineLogin(
        pos: Pos,
        store: Store,
        type: PayTransactionType,
        ziplineKey: String
    ): Maybe<AuthTokenResponse> {
        // Fresh subject for this login session; all retries in loginRecursive share it.
        loginSubject = PublishSubject.create()
        // The result is wrapped in Maybe only to match the MRD branch in pay(), which passes
        // Maybe.none().
        return Maybe.just(login(
            observable = loginSubject,
            store = store,
            isPrePostPay = (Pos.RLM == pos && PayTransactionType.STORE == type),
            ziplineKey = ziplineKey
        ).await())
    }

    private suspend fun verifyLocation(optionalLocation: Maybe<out Location>): Location = isLocationValid(
        optionalLocation = optionalLocation
    ).await()

    /**
     * An empty Maybe becomes a message whose try-again button reruns pay().
     */
    private fun isLocationValid(optionalLocation: Maybe<out Location>): Single<Location> {
        optionalLocation.valueOrNull().let {
            if (it == null) {
               return Single.error(
                   ZiplineMessage(
                       this@MobilePayActivity.getString(R.string.unable_to_get_location),
                       MessageButton(this@MobilePayActivity.getString(R.string.try_again)) {
                           this@MobilePayActivity.onPay()
                       }
                   )
               )
            }
            return Single.just(it)
        }
    }

    /**
     * Fetches nearby stores and POS configuration together. It keeps stores that allow at least
     * one payment type and have a POS name, and maps each through WithValidPos with the same
     * configuration.
     */
    private suspend fun getStoresAndPosConfig(
        location: Location,
        ziplineKey: String
    ): Pair<List<Store>, SupportedPos> = zipWith(
        getZiplineStores(location = location, ziplineKey = ziplineKey),
        supportedPosOptions,
    ) { stores, supportedPos ->
        stores.asSequence().filter {
            isValidPos(it, supportedPos).any()
        }.filter {
            it.getPosName() != null
        }.map(WithValidPos(this, supportedPos)).toList() to supportedPos
    }.await()

    private suspend fun getStorePos(
        store: Store,
        type: PayTransactionType,
        supportedPos: SupportedPos
    ): Pos = getPos(
        store = store,
        type = type,
        supportedPos = supportedPos
    ).await()

    /**
     * Fails with a plain Exception when the store has no POS name or the chosen payment type is
     * not allowed. For example, a Commander store whose pump configuration allows only pay-at-pump
     * fails for STORE.
     */
    private fun getPos(store: Store, type: PayTransactionType, supportedPos: SupportedPos): Single<Pos> {
        val pos = store.getPosName() ?: return Single.error(Exception())
        val isValidPos = isValidPos(store, supportedPos)
        return if (isValidPos(store, supportedPos).isEmpty() || isValidPos.none { it == type }) {
            Single.error(Exception())
        } else {
            Single.just(pos)
        }
    }

    private suspend fun getZiplineCardAndId(
        cards: List<CardData>
    ): Pair<CardData, CardData> = findActiveZiplineCardAndMobileId(cards).await()

    /**
     * Finds both required cards, then lets the payment card's status decide whether the flow may
     * continue.
     */
    private fun findActiveZiplineCardAndMobileId(cards: List<CardData>): Single<Pair<CardData, CardData>> {
        return findZiplineCardAndMobileId(cards).flatMap { (ziplineCard, mobileId) ->
            ziplineCard.isZiplineCardActive().map { activeCard ->
                activeCard to mobileId
            }
        }
    }

    /**
     * Only the two active states pass. Pending and transferring show the pending message, failed
     * shows the failed message, and each offers a details button. The none states open the card
     * detail screen directly through an Action, and any other state becomes a generic alert.
     */
    private fun CardData.isZiplineCardActive(): Single<CardData> {
        return when (CardDisplayState.fromCard(this)) {
            CardDisplayState.PENDING_CARD -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_pending),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            CardDisplayState.PENDING_DIGITAL -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_pending),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            CardDisplayState.NONE_CARD -> {
                Single.error(Action { RewardCardDetailActivity.start(this@MobilePayActivity, this) })
            }

            CardDisplayState.NONE_DIGITAL -> {
                Single.error(Action { RewardCardDetailActivity.start(this@MobilePayActivity, this) })
            }

            CardDisplayState.ACTIVE_CARD -> {
                Single.just(this)
            }

            CardDisplayState.ACTIVE_DIGITAL -> {
                Single.just(this)
            }

            CardDisplayState.FAILED_CARD -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_failed),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            CardDisplayState.FAILED_DIGITAL -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_failed),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            CardDisplayState.TRANSFERRING_CARD -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_pending),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            CardDisplayState.TRANSFERRING_DIGITAL -> {
                Single.error(ZiplineMessage(
                    message = getString(R.string.payment_card_pending),
                    button = MessageButton(getString(R.string.details)) {
                        RewardCardDetailActivity.start(this@MobilePayActivity, this)
                    }
                ))
            }

            else -> {
                Single.error(Exception(getString(R.string.card_status_not_found)))
            }
        }
    }

    /**
     * Single-source counterpart of the three-way get below; both subscribe only when awaited.
     */
    private suspend fun <A> get(first: Single<A>): A = first.await()

    private suspend fun <A, B, C> get(
        obs1: Single<A>,
        obs2: Single<B>,
        obs3: Single<C>,
    ): Triple<A, B, C> = zipToTriples(obs1, obs2, obs3).await()

    /**
     * Returns the payment types allowed for the store's POS, not a yes or no answer. COMMANDER
     * reads pumpConfig, RLM storeConfig and MRD digitalConfig. A null config or an unknown POS
     * gives an empty list, and a config allowing both gives PUMP then STORE.
     */
    fun isValidPos(store: Store, supportedPos: SupportedPos): List<PayTransactionType> {
        val validPos = mutableListOf<PayTransactionType>()
        val pos = store.getPosName() ?: return validPos
        (when(pos) {
            Pos.COMMANDER -> supportedPos.pumpConfig
            Pos.RLM -> supportedPos.storeConfig
            Pos.MRD -> supportedPos.digitalConfig
        })?.let {
            if (it.isPayAtPump()) validPos.add(PayTransactionType.PUMP)
            if (it.isPayInStore()) validPos.add(PayTransactionType.STORE)
        }
        return validPos
    }

    /**
     * Nullable: pay() ends early when no card source is returned.
     */
    private fun cards(): Single<List<CardData>>? = loadCards(FontFamily.MONTSERRAT)

    private suspend fun checkUserLogin() = isLoggedIn().await()

    private fun currentLocation(): Single<Maybe<Location>> = getLocation()

    /**
     * Converts the optional location result into a Single of Maybe, so an absent fix is a value
     * and not an error, and moves downstream work to IO.
     */
    private fun getLocation(): Single<Maybe<Location>> = askLocationMaybe(
        ZIPLINE_LOCATION_ACCURACY,
        ZIPLINE_LOCATION_TIMEOUT
    ).toSingle().observeOn(Schedulers.io())

    private fun getZiplineToken(): Single<String> = ziplineKey()

    /**
     * No stored login ID becomes an Action that steps back, which handleError runs without any
     * message.
     */
    private fun isLoggedIn(): Single<Unit> = getLoginIdSingle()
        .flatMap {
            it.valueOrNull()?.let {
                Single.just(Unit)
            } ?: Single.error(Action { onBackPressed() })
        }

    private fun key(): Single<String> = getZiplineToken()

    /**
     * Decodes the API token from Base64 as UTF-8, splits it on colons and keeps the second
     * segment. A decoded form x:y gives Basic y, and a value without a colon throws an index
     * error. The result is cached through cacheOnSuccess.
     */
    private fun ziplineKey(): Single<String> = api2ZiplineService
        .getZiplineTokens()
        .compose(connectivityTransformer(FontFamily.MONTSERRAT))
        .observeOn(Schedulers.io())
        .map { tokens ->
            "Basic ${String(Base64.decode(tokens.apiToken, Base64.NO_WRAP), StandardCharsets.UTF_8).split(":")[1]}"
        }
        .cacheOnSuccess(cache)

    private fun findZiplineCardAndMobileId(cards: List<CardData>) : Single<Pair<CardData, CardData>> {
        // Matches card types case-insensitively and takes the first card of each type.
        val ziplineCard = cards.firstOrNull {
            it.cardType?.equals("zipline_payment_card", ignoreCase = true) == true
        }
        val mobileId = cards.firstOrNull {
            it.cardType?.equals("mobile_id", ignoreCase = true) == true
        }
        // Missing either card gives a plain Exception, which is shown as a generic alert.
        return if (ziplineCard == null || mobileId == null) Single.error(Exception("Cards Not Found")) else Single.just(Pair(ziplineCard, mobileId))
    }

    /**
     * Widens the search radius by the fix's accuracy in miles, so a poor fix still includes stores
     * it may be near. For example, a 1-mile radius and 0.1 miles of accuracy search 1.1 miles.
     */
    private fun getZiplineStores(location: Location, ziplineKey: String): Single<List<Store>> =
        ziplineService.findStores(
            token = ziplineKey,
            findStores = FindStores(
                merchantID = ziplineMerchantId,
                rangeMiles = storeRadius + UnitConverter.metersToMiles(location.accuracy.toDouble()),
                sourceLatitude = location.latitude,
                sourceLongitude = location.longitude
            )
        ).compose(connectivityTransformer(FontFamily.MONTSERRAT))
         .observeOn(Schedulers.io())
         .flatMap { response ->
             response.stores?.let { stores ->
                 saveZiplineStores(stores)?.toSingleDefault(response)
             } ?: Single.just(response)
         }.flatMap {
             // Null stores on success give an empty list, which chooseZiplineStore turns into the
             // no-stores message.
             if (
                 it.error.ID == ZIPLINE_NO_ERROR
             ) {
                 Single.just(it.stores.orEmpty())
             } else {
                 Single.error(ZiplineError(it.error.message))
             }
         }

    private fun getZiplineTransactionResults(results: TransactionResults, ziplineKey: String): Single<TransactionResultsResponse> =
        ziplineService.getTransactionResults(ziplineKey, results)
            .compose(connectivityTransformer())
            .flatMap { response ->
                if (response.error?.ID == ZIPLINE_NO_ERROR) {
                    Single.just(response)
                } else {
                    Single.error(ZiplineError(response.error?.message))
                }
            }

    private fun getZiplineTransactionReport(row: TransactionWithMaxRow, ziplineKey: String): Single<TransactionResultsResponse> =
        ziplineService.getTransactionReport(ziplineKey, row)
            .compose(connectivityTransformer())
            .flatMap { response ->
                if (response.error?.ID == ZIPLINE_NO_ERROR) {
                    Single.just(response)
                } else {
                    Single.error(ZiplineError(response.error?.message))
                }
            }

    /**
     * Sends every saved session in one transaction-results request, unlike the per-session report
     * queries used by receipts().
     */
    private fun getZiplineTransactions(ziplineKey: String): Single<TransactionResultsResponse> = getZiplineInstances()
        .map { list ->
            list.map { instance ->
                com.evrovia.allpointsrewards.model.Transaction(instance.sessionId, instance.token)
            }
        }
        .subscribeOn(Schedulers.io())
        .flatMap { transactionList ->
            getZiplineTransactionResults(TransactionResults(transactionList), ziplineKey)
        }
        .observeOn(Schedulers.io())

    /**
     * Every saved instance is mapped with a max row of "30", and each query is sent in turn.
     * Having no saved instances gives an empty list of results.
     */
    private fun getZiplineTransactionsByReportWithMaxRow(ziplineKey: String): Single<TransactionResultsResponse> = getZiplineInstances()
        .map { list ->
            list.map { instance ->
                TransactionWithMaxRow(instance.sessionId, instance.token, "30")
            }
        }
        .subscribeOn(Schedulers.io())
        .flatMap { transactionList ->
            Single.concat(TransactionResultsWithMaxRow(transactionList).querys.map { getZiplineTransactionReport(it, ziplineKey) }).toList()
                .map { reports -> TransactionResultsResponse(null, reports.flatMap { it.transactionResults.orEmpty() }) }
        }
        .observeOn(Schedulers.io())

    /**
     * Entry point for login; loginRecursive starts with no error message.
     */
    private fun login(
        observable: Observable<Triple<String, String, Boolean>>,
        store: Store,
        isPrePostPay: Boolean,
        ziplineKey: String
    ): Single<AuthTokenResponse> = loginRecursive(
        observable = observable,
        store = store,
        isPrePostPay = isPrePostPay,
        ziplineKey = ziplineKey,
    )

    private fun chooseZiplineStore(
        observable: Observable<Triple<Store, PayTransactionType, Int?>>,
        stores: List<Store>,
        ziplineKey: String
    ) : Single<Triple<Store, PayTransactionType, Int?>> {
        // No nearby stores ends the flow with a message whose OK goes back, and the picker is
        // never opened.
        return if (stores.isEmpty()) {
            Single.error(ZiplineMessage(
                message = getString(R.string.no_stores_near_you),
                button = MessageButton(getString(R.string.okay)) {
                    onBackPressed()
                }
            ))
        } else {
            // The picker starts before the subject is subscribed; this works only because the
            // user's tap arrives later.
            startStorePicker(this, stores, ziplineKey)
            observable
                .take(1)
                .firstOrError()
                .observeOn(Schedulers.io())
        }
    }

    /**
     * Shows the login screen and waits for one submission. A rejected login shows the screen again
     * with the server message and waits on the same subject, repeating until success, a locked
     * account or another error.
     */
    private fun loginRecursive(
        observable: Observable<Triple<String, String, Boolean>>,
        store: Store,
        isPrePostPay: Boolean,
        ziplineKey: String,
        error: String? = null
    ): Single<AuthTokenResponse> {
        // The login screen needs the stored email; without it login fails before any screen is
        // shown.
        EmailCredential.storedLoginEmail
            ?.string?.let { email ->
                startLogin(this, email, error)
            } ?: let {
                return Single.error(Exception("Email Does Not Exist"))
            }
        return observable
            .take(1)
            .firstOrError()
            .observeOn(Schedulers.io())
            .flatMap { (email, pin, _) ->
                postZiplineLogin(
                    email = email,
                    pin = pin,
                    merchantID = store.merchantID,
                    isPrePostPay = isPrePostPay,
                    ziplineKey = ziplineKey
                ).doOnSubscribe {
                    // Covers the login screen with the loader while the credentials are posted.
                    showLoader(this)
                }
            }.flatMap {
                // Left carries the rejection message for the next attempt; Right is the
                // authorization that pay() needs.
                when(it) {
                    is Either.Left -> loginRecursive(
                        observable = observable,
                        store = store,
                        isPrePostPay = isPrePostPay,
                        ziplineKey = ziplineKey,
                        error = it.value
                    )
                    is Either.Right -> {
                        Single.just(it.value)
                    }
                }
            }
    }

    /**
     * The remember flag from the login screen is not sent. isPrePostPay asks Zipline to return the
     * pseudo card number that RLM in-store transactions require.
     */
    private fun postZiplineLogin(
        email: String,
        pin: String,
        merchantID: String,
        isPrePostPay: Boolean,
        ziplineKey: String
    ): Single<Either<String, AuthTokenResponse>> = ziplineService.getAuthToken(
        token = ziplineKey,
        authToken = AuthToken(
            email = email,
            pin = pin,
            merchantID = merchantID,
            returnPseudoCardNumber = isPrePostPay,
        )
    )
        .compose(connectivityTransformer(FontFamily.MONTSERRAT))
        .observeOn(Schedulers.io())
        .flatMap {
            when (it.error.ID) {
                ZIPLINE_NO_ERROR -> {
                    // Successful sessions are saved before being returned. getZiplineInstances
                    // later reads them so receipts can query each session.
                    saveZiplineInstance(
                        sessionId = it.sessionID,
                        token = it.token
                    ).toSingleDefault(Either.right(it))
                }
                // Not an error in the stream: a Left keeps the retry loop in loginRecursive going.
                ZIPLINE_LOGIN_ERROR -> Single.just(Either.left(it.error.message))

                // A locked account ends the attempts with a message whose OK goes back.
                ZIPLINE_LOGIN_ACCOUNT_LOCKED -> {
                    Single.error(ZiplineMessage(
                        message = it.error.message,
                        button = MessageButton(getString(R.string.okay)) {
                            onBackPressed()
                        })
                    )
                }
                else -> Single.error(ZiplineError(it.error.message))
            }
        }
}
