/*
 * Hosts a deal's game screen. It reads the deal details from the intent, keeps the deal id and the
 * login and claim flags, and adds a shake fragment when the user action is shake. The fragment
 * reports a finished shake through onGameTypeSelected, which shows a login or not-claimable dialog
 * or opens the child game screen and finishes. Missing details, or any other action, show an
 * update-required dialog that closes the activity.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.parcelableExtra
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R

class ParentDealActivity : AppCompatActivity(), ToolbarHost, GameTypeListener {

    companion object {
        fun newIntent() = Intent(AllPointRewardsApplication.instance, ParentDealActivity::class.java)
        /**
         * The details travel as a parcelable extra under DEAL_DETAILS, which onCreate and
         * showLoginRequired read back.
         */
        fun newIntent(dealDetails: DealDetailsResponse) =
            newIntent().putExtra(DEAL_DETAILS, dealDetails)
    }

    override lateinit var toolbarMixin: ToolbarHolder
    /**
     * Set when a shake is handled, so repeated callbacks are ignored. The login and not-claimable
     * dialogs clear it on dismiss; the success path finishes instead.
     */
    private var actionPending = false
    private var loginRequired = false
    private var claimable = false
    private var dealId: String? = null

    fun setDealId(dealId: String?) {
        this.dealId = dealId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_deal)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { setTitle("") }

        // The chain yields null when the extra is missing or the lower-cased user action is not
        // shake, including a null action. A committed transaction yields a non-null id. For
        // example "SHAKE" adds the fragment, while any other value reaches the update dialog.
        if (intent.parcelableExtra<DealDetailsResponse>(DEAL_DETAILS)?.let { dealDetails ->
                setDealId(dealDetails.dealId)

                // Missing flags default to false, so a deal without a claimable flag always ends
                // in the not-claimable dialog.
                loginRequired = dealDetails.loginRequired ?: false
                claimable = dealDetails.isClaimable ?: false

                when (dealDetails.userAction?.lowercase()) {
                    "shake" -> ShakeDealFragmentFactory.create(dealDetails)
                    else -> null
                }?.let {
                    supportFragmentManager.beginTransaction().run {
                        add(R.id.fragmentContainer, it)
                        commit()
                    }
                }
            } == null
        ) {
            showUpdateRequired()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onGameTypeSelected(gameType: String) {
        if (!actionPending) {
            actionPending = true

            // Login is checked first, so a signed-out user on a login-only deal sees the login
            // dialog even when the deal is also not claimable.
            if (loginRequired && !PrefsStore.isSignedIn) {
                showLoginRequired()
            } else if (!claimable) {
                showNotClaimable()
            } else {
                // With no deal id nothing is started, but the activity still finishes.
                dealId?.let { startActivity(DealDetailScreen.newChildGameIntent(it, gameType)) }
                finish()
            }
        }
    }

    private fun showUpdateRequired() {
        val dialog =
            DealDialogs.createDialog(
                this,
                getString(R.string.update_required),
                getString(R.string.update_required_message)
            )

        dialog.setPositiveButton(getString(R.string.ok), null)

        // AlertDialog buttons dismiss the dialog after their handler runs, so the dismiss listener
        // below also finishes the activity once the store link has been tried.
        dialog.setNeutralButton(getString(R.string.update)) { _, _ ->
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url))))
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    getString(R.string.cannot_open_play_store),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        dialog.setOnDismissListener {
            finish()
        }

        dialog.show()
    }

    private fun showLoginRequired() {
        val dialog =
            DealDialogs.createDialog(
                this,
                getString(R.string.login_required),
                getString(R.string.login_required_to_play)
            )

        // The register flow is given a fresh intent to this activity carrying the same deal details.
        dialog.setPositiveButton(getString(R.string.ok)) { _, _ ->
            startActivity(
                RegisterActivity.createIntentWithNext(
                    intent.parcelableExtra<DealDetailsResponse>(DEAL_DETAILS)
                        ?.let { ParentDealActivity.newIntent(it) } ?: ParentDealActivity.newIntent()
                )
            )
        }

        dialog.setNegativeButton(getString(R.string.cancel), null)

        // Clearing the flag lets a later shake try again after the user cancels or comes back from
        // registering.
        dialog.setOnDismissListener {
            actionPending = false
        }

        dialog.show()
    }

    private fun showNotClaimable() {
        val dialog =
            DealDialogs.createDialog(
                this,
                getString(R.string.at_the_store_with_question_mark),
                getString(R.string.not_claimable_message)
            )

        dialog.setPositiveButton(getString(R.string.ok), null)

        // Any dismissal, by OK or otherwise, closes the screen.
        dialog.setOnDismissListener {
            actionPending = false
            finish()
        }

        dialog.show()
    }
}
