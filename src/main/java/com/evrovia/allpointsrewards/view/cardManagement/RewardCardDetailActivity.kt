package com.evrovia.allpointsrewards.view.cardManagement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class RewardCardDetailActivity : BaseActivity(), ConnectivityHost, ToolbarHost {

    companion object {

        /**
         * Static request code used as requestCode for startActivityForResult() and also for
         * checking in onActivityResult().
         */
        private fun requestCode(): Int {
            // Masking with 0xffff keeps the code within the low 16 bits, which
            // startActivityForResult() requires of requests made from a FragmentActivity. The same
            // name always hashes the same, so start() and handleResult() agree.
            return RewardCardDetailActivity::class.java
                .name
                .hashCode() and 0xffff
        }

        /**
         * Creates an Intent to load the detail screen for a given card.
         */
        fun createIntent(card: CardData): Intent {
            val intent = Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                .putExtra("CARD_DATA", card)
            // The built intent is handed to RegisterActivity.createIntentWithNext, so the caller
            // launches whatever that returns rather than this screen directly.
            return RegisterActivity.createIntentWithNext(intent)
        }

        /**
         * Creates an Intent to load the detail screen for a card type.
         *
         * @param cardType The card type to load.
         * @param nextIntent An Intent to launch after registration completes.
         */
        fun createIntent(cardType: String, nextIntent: Intent? = null): Intent {
            // nextIntent may be null; putExtra then stores a null EXTRA_INTENT, the same as no
            // next step.
            val intent = Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                .putExtra("CARD_TYPE", cardType)
                .putExtra(Intent.EXTRA_INTENT, nextIntent)
            return RegisterActivity.createIntentWithNext(intent)
        }

        /**
         * Starts an Activity to open the detail screen for a given card.
         *
         * @param activity Source activity to start the card management activity from.
         * @param card The card object.
         */
        fun start(activity: Activity, card: CardData) {
            // Unlike createIntent, start() skips the registration wrapper and opens this screen
            // directly for a result.
            activity.startActivityForResult(
                Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                    .putExtra("CARD_DATA", card),
                requestCode()
            )
        }

        /**
         * Starts an Activity to open the detail screen for a given card type. The card data is
         * looked up among the user's cards by its card type.
         *
         * @param activity Source activity to start the card management activity from.
         * @param cardType The card type to load.
         */
        fun start(activity: Activity, cardType: String) {
            activity.startActivityForResult(
                Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                    .putExtra("CARD_TYPE", cardType),
                requestCode()
            )
        }

        /**
         * Handles a result passed to your Activity's onActivityResult() method. This should be called
         * from onActivityResult() in the invoking Activity.
         *
         * @return The results of the given resultHandler or null if not for this Activity.
         */
        fun <A> handleResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
            resultHandler: (CardRegistrationState) -> A
        ): A? {
            // Requests from other activities fall through to null so callers can chain several
            // handlers.
            if (requestCode == requestCode()) {
                // The result code is read as an ordinal of CardRegistrationState, so reordering
                // that enum changes what each code means. Codes outside its range, including
                // negative ones, yield null instead of throwing.
                val result = CardRegistrationState.values()
                    .getOrNull(resultCode)
                if (result != null) {
                    return resultHandler(result)
                }
            }
            return null
        }
    }

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var connectivityMixin: ConnectivityMixin

    private var loadDisposable: Disposable? = null

    /**
     * Back asks for confirmation only when the card number field holds non-blank text; a missing
     * field or a blank entry leaves at once.
     */
    override fun onBackPressed() {
        val cardNumberTextField = findViewById<TextInputEditText>(R.id.inputCardNumber)
        val cardNumber = cardNumberTextField?.text
        if (cardNumber != null && cardNumber.isNotBlank() == true) {
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage(getString(R.string.discard_card_registration))
            dialog.setPositiveButton(
                getString(R.string.discard)
            ) { _, _ -> super.onBackPressed() }
            dialog.setNegativeButton(getString(R.string.cancel), null)
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_card_detail)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        // Toolbar navigation goes through onBackPressed so the discard prompt applies there too.
        toolbarMixin.toolbar.setNavigationOnClickListener { onBackPressed() }
        connectivityMixin = ConnectivityMixin(this)

        // The subscription is kept so onDestroy can dispose it, stopping a late result from adding
        // fragments to a finished activity.
        loadDisposable =
            intent.loadCardData()
                .flatMap { it.toCardStatusPair() }
                .subscribe(
                    { showCardFragment(it) },
                    { showError(it) }
                )
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }

    /**
     * Loads the card data from the intent, or looks it up by the intent's card type among the
     * user's cards.
     */
    private fun Intent.loadCardData(): Single<CardData> {
        // A parcelled card wins; the card type lookup runs only when no CARD_DATA extra is
        // present.
        return getParcelableExtra<CardData>("CARD_DATA")?.let { Single.just(it) }
            ?: stringExtra("CARD_TYPE").let { cardType ->
                this@RewardCardDetailActivity.loadCards()
                    ?.flatMap { cards ->
                        cards.firstOrNull { it.cardType?.equals(cardType, ignoreCase = true) == true }
                            ?.let { Single.just(it) }
                            ?: Single.error(Exception())
                    }
                    ?.compose(connectivityTransformer())
                    ?.compose(
                        sideEffects(
                            { findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE },
                            { findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE }
                        )
                    )
                    ?.observeOn(AndroidSchedulers.mainThread())
            }
            ?: Single.error(Exception())
    }

    /**
     * Pairs the CardData with its display state.
     */
    private fun CardData.toCardStatusPair(): Single<Pair<CardData, CardDisplayState>> {
        val card = this
        return CardDisplayState.fromCard(card)
            ?.let { Single.just(card to it) }
            ?: Single.error(Exception())
    }

    /**
     * Adds the registered card fragment or the add reward card fragment, depending on the
     * card's display state.
     */
    private fun showCardFragment(cardStatus: Pair<CardData, CardDisplayState>) {
        val (card, status) = cardStatus
        val transaction = supportFragmentManager.beginTransaction()
            // The when is exhaustive over every state, so adding a state forces a choice of
            // fragment here.
            when (status) {
                CardDisplayState.ACTIVE_CARD,
                CardDisplayState.ACTIVE_DIGITAL,
                CardDisplayState.FAILED_CARD,
                CardDisplayState.FAILED_DIGITAL,
                CardDisplayState.PENDING_CARD,
                CardDisplayState.PENDING_DIGITAL,
                CardDisplayState.TRANSFERRING_CARD,
                CardDisplayState.TRANSFERRING_DIGITAL -> transaction.addCardDetailFragment(R.id.fragment_container, card)
                CardDisplayState.NONE_CARD,
                CardDisplayState.NONE_DIGITAL -> transaction.addCardFragment(R.id.fragment_container, card)
            }
        transaction.commit()
    }

    private fun showError(e: Throwable?) {
        (e ?: ShareException())
            .let(combinedErrorHandler {
                // Any load or mapping failure ends the screen once the error handler has run.
                finish()
            })
    }
}
